/*
 * Stand-in for the platform: an entity's timeline settings, its logic key fields and its model.
 */
package kd.hr.hbp.business.service.timeline.dao;

import java.util.List;

import kd.hr.hbp.common.constants.timeline.TimelineModelTypeEnum;

public class TimelineEntityConf {

    private final List<String> logicKey;

    private final TimelineModelTypeEnum modelTypeEnum;

    public TimelineEntityConf(List<String> logicKey, TimelineModelTypeEnum modelTypeEnum) {
        this.logicKey = logicKey;
        this.modelTypeEnum = modelTypeEnum;
    }

    public List<String> getLogicKey() {
        return logicKey;
    }

    public TimelineModelTypeEnum getModelTypeEnum() {
        return modelTypeEnum;
    }
}
