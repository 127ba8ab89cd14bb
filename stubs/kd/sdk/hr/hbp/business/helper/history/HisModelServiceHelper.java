/*
 * Stand-in for the platform: the history model on the in-memory store. A business object keeps
 * one current row (its id is the boid, iscurrentversion true) and one row per version
 * (iscurrentversion false, same boid). A version whose bsed lies ahead waits as to be effective;
 * any other becomes effective, expires the effective version before it (which then ends the day
 * before the new version's bsed) and is copied onto the current row.
 */
package kd.sdk.hr.hbp.business.helper.history;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.model.history.param.HisCreateVersionParam;
import kd.hr.hbp.common.model.history.param.HisCreateVersionReturnData;

import org.apache.commons.lang3.time.DateUtils;

public class HisModelServiceHelper {

    private HisModelServiceHelper() {
    }

    public static HrApiResponse<HisCreateVersionReturnData> createDataVersions(HisCreateVersionParam param) {
        HisCreateVersionReturnData returnData = new HisCreateVersionReturnData();
        for (DynamicObject data : param.getDataList()) {
            returnData.getVersions().add(createVersion(param.getEntityNumber(), data));
        }
        return HrApiResponse.success(returnData);
    }

    private static DynamicObject createVersion(String entity, DynamicObject data) {
        long boId = data.getLong("boid");
        if (boId == 0L) {
            boId = DataStore.genId();
        }
        Date bsed = data.getDate("bsed");
        boolean effecting = bsed == null || !bsed.after(new Date());
        DynamicObject version = data.copy();
        version.set("id", DataStore.genId());
        version.set("boid", boId);
        version.set("iscurrentversion", Boolean.FALSE);
        version.set("datastatus", (effecting ? HisModelDataStatusEnum.EFFECTING : HisModelDataStatusEnum.TO_BE_EFFECT)
                .getStatus());
        DynamicObject current = DataStore.load(entity, boId);
        if (effecting) {
            expireEffecting(entity, boId, bsed);
        }
        DataStore.save(version);
        if (effecting || current == null) {
            DynamicObject newCurrent = version.copy();
            newCurrent.set("id", boId);
            newCurrent.set("iscurrentversion", Boolean.TRUE);
            newCurrent.set("sourcevid", version.getPkValue());
            DataStore.save(newCurrent);
        }
        return version;
    }

    private static void expireEffecting(String entity, long boId, Date bsed) {
        QFilter filter = new QFilter("boid", "=", boId).and("iscurrentversion", "=", Boolean.FALSE)
                .and("datastatus", "=", HisModelDataStatusEnum.EFFECTING.getStatus());
        for (DynamicObject older : DataStore.find(entity, filter.toArray(), null, -1)) {
            older.set("datastatus", HisModelDataStatusEnum.EXPIRED.getStatus());
            if (bsed != null) {
                older.set("bsled", DateUtils.addDays(bsed, -1));
            }
            DataStore.save(older);
        }
    }
}
