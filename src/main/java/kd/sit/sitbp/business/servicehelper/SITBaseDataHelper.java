package kd.sit.sitbp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 基础资料字段赋值
 */
public class SITBaseDataHelper {

    private SITBaseDataHelper() {
    }

    /**
     * 多选基础资料字段赋值：每个id一行，引用放在fbasedataid
     *
     * @param dataEntity 数据
     * @param mulBasedataField 多选基础资料字段
     * @param ids 基础资料id
     */
    public static void setMulBaseDataFieldValue(DynamicObject dataEntity, String mulBasedataField, List<Long> ids) {
        DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection(mulBasedataField);
        rows.clear();
        for (Long id : ids) {
            rows.addNew().set("fbasedataid", id);
        }
    }
}
