/*
 * Shared rules for locks that mark rows already present instead of inserting new ones. The loaded
 * row is returned as the lock instance, so lock writes its markers onto it and saves it as an
 * update. lockType reads lockuuid from lockObj directly, so each key needs an existing row; an
 * empty lockuuid means free.
 */
package kd.sit.sitbp.business.watch.lock;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @description update、clear基类
 */
public abstract class SitSvcDaemonLockUpdateBase extends BaseSvcDaemonLock{
    protected SitSvcDaemonLockUpdateBase(String daemonEntity, String bizKeyPropName, String dealPloy) {
        super(daemonEntity, bizKeyPropName, dealPloy);
    }


    @Override
    protected DynamicObject generateLockInstance(HRBaseServiceHelper serviceHelper, DynamicObject newObject, Object bizKey) {
        // 不生成新数据，直接使用已有数据
        return newObject;
    }

    @Override
    protected int lockType(DynamicObject lockObj, String operateUuid) {
        String batchKey = lockObj.getString(BaseSvcDaemonLock.batchKeyPropName);
        if (StringUtils.isEmpty(batchKey)) {
            // 未锁
            return 0;
        }
        if (StringUtils.equals(operateUuid, batchKey)) {
            // 持有锁
            return 1;
        }
        // 他锁
        return -1;
    }

}
