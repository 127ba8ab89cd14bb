/*
 * Stand-in for the platform: the request to create history versions: the entity, the data of the
 * new versions and the attachments to carry along.
 */
package kd.hr.hbp.common.model.history.param;

import java.io.Serializable;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.model.history.HisModelAttachInfo;

public class HisCreateVersionParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private String entityNumber;

    private List<DynamicObject> dataList;

    private List<HisModelAttachInfo> hisModelAttachInfoList;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public List<DynamicObject> getDataList() {
        return dataList;
    }

    public void setDataList(List<DynamicObject> dataList) {
        this.dataList = dataList;
    }

    public void setHisModelAttachInfoList(List<HisModelAttachInfo> hisModelAttachInfoList) {
        this.hisModelAttachInfoList = hisModelAttachInfoList;
    }
}
