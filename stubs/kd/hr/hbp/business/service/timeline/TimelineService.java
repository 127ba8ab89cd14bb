/*
 * Stand-in for the platform: the timeline settings of entities, read from the store rows of
 * "hbp_timelineconf" (entitynumber, logickey as comma-separated fields, modeltype as the model's
 * name) that the platform's side seeds.
 */
package kd.hr.hbp.business.service.timeline;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;
import kd.hr.hbp.business.service.timeline.dao.TimelineEntityConf;
import kd.hr.hbp.common.constants.timeline.TimelineModelTypeEnum;

public class TimelineService {

    private static final TimelineService INSTANCE = new TimelineService();

    private TimelineService() {
    }

    public static TimelineService getInstance() {
        return INSTANCE;
    }

    /** The settings of the entity, or null when it keeps no timeline. */
    public TimelineEntityConf getEntityConfig(String entityNumber) {
        List<DynamicObject> rows = DataStore.find("hbp_timelineconf",
                new QFilter[]{new QFilter("entitynumber", "=", entityNumber)}, null, 1);
        if (rows.isEmpty()) {
            return null;
        }
        DynamicObject row = rows.get(0);
        String logicKey = row.getString("logickey");
        List<String> logicKeys = logicKey == null ? null : Arrays.stream(logicKey.split(","))
                .map(String::trim).filter(key -> !key.isEmpty()).collect(Collectors.toList());
        return new TimelineEntityConf(logicKeys, TimelineModelTypeEnum.valueOf(row.getString("modeltype")));
    }
}
