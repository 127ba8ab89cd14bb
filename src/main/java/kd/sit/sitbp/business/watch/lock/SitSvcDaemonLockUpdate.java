/*
 * Update-field lock base that uses the "updatefield" strategy, with id as the default key field.
 */
package kd.sit.sitbp.business.watch.lock;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.orm.util.CollectionUtils;
import kd.sit.sitbp.business.watch.dealploy.UpdateFieldDealPloy;

/**
 * @description 更新字段锁
 */
public abstract class SitSvcDaemonLockUpdate extends SitSvcDaemonLockUpdateBase{

    protected SitSvcDaemonLockUpdate(String daemonEntity, String bizKeyPropName) {
        super(daemonEntity, bizKeyPropName, "updatefield");
    }

    protected SitSvcDaemonLockUpdate(String daemonEntity){
        this(daemonEntity,"id");
    }

    public static void registerUpdateField(String daemonEntity, Map<String, Object> updateFieldAndValMap) {
        Map<String, Object> updateFieldAndValMapNew = Maps.newHashMapWithExpectedSize(16);
        // The two markers default to null so that unlock releases the lock; they go in before the
        // caller's map, which can override them. For itc_taxtask the result is {lockuuid: null,
        // watchdog: null, taskstatus: the INIT_FINISH code}.
        updateFieldAndValMapNew.put(BaseSvcDaemonLock.batchKeyPropName, null);
        updateFieldAndValMapNew.put(BaseSvcDaemonLock.relatePropName, null);
        if (!CollectionUtils.isEmpty(updateFieldAndValMap)) {
            updateFieldAndValMapNew.putAll(updateFieldAndValMap);
        }
        UpdateFieldDealPloy.registerUpdateField(daemonEntity, updateFieldAndValMapNew);
    }
}
