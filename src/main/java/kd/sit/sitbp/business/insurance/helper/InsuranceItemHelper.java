/*
 * Reads the id, scale and rounding mode of social insurance items from sitbs_insuranceitem and
 * returns them as InsuredStandard objects keyed by item id.
 */
package kd.sit.sitbp.business.insurance.helper;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.sit.hcsi.common.InsuredStandard;

/**
 * 社保项目帮助类
 */
public class InsuranceItemHelper {

    private InsuranceItemHelper() {
    }

    /**
     * 社保项目的精度与舍入方式，key：社保项目id；无过滤条件时取全部项目
     */
    public static Map<Long, InsuredStandard> getInsuranceItemInfo(Optional<QFilter> filter) {
        DynamicObjectCollection items = HRBaseServiceHelper.create("sitbs_insuranceitem")
                .queryOriginalCollection("id,scale,dataround", filter.map(QFilter::toArray).orElse(new QFilter[0]));
        // Sized to the row count, so the map does not grow while it is filled.
        Map<Long, InsuredStandard> insuranceItemInfo = new HashMap<>(items.size());
        for (DynamicObject item : items) {
            InsuredStandard insuredStandard = new InsuredStandard();
            insuredStandard.setInsuranceItemId(item.getLong("id"));
            insuredStandard.setScale(item.getInt("scale"));
            insuredStandard.setDataRound(item.getInt("dataround"));
            // Keyed by item id; if an id appeared twice, the later row would replace the earlier
            // one.
            insuranceItemInfo.put(insuredStandard.getInsuranceItemId(), insuredStandard);
        }
        return insuranceItemInfo;
    }
}
