/*
 * Locks a key by inserting a new row that holds it in the key field, bizkey by default, and
 * unlocks through the "deletedata" strategy. A missing row means free, and a row whose lockuuid
 * equals the operation id means held by this operation. Any other row, even one with an empty
 * lockuuid, counts as held by another.
 */
package kd.sit.sitbp.business.watch.lock;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @description insert加锁
 */
public abstract class SitSvcDaemonLockInsert extends BaseSvcDaemonLock{

    protected SitSvcDaemonLockInsert(String daemonEntity,String bizKeyPropName) {
        super(daemonEntity, bizKeyPropName, "deletedata");
    }

    protected SitSvcDaemonLockInsert(String daemonEntity){
        this(daemonEntity,"bizkey");
    }

    @Override
    protected DynamicObject generateLockInstance(HRBaseServiceHelper serviceHelper, DynamicObject newObject, Object bizKey) {
        // 生成数据
        DynamicObject object = serviceHelper.generateEmptyDynamicObject();
        object.set(bizKeyPropName, bizKey);
        return object;
    }

    @Override
    protected int lockType(DynamicObject lockObj, String operateUuid) {
        if (lockObj == null) {
            // 未锁
            return 0;
        }
        if (StringUtils.equals(operateUuid, lockObj.getString(batchKeyPropName))) {
            // 持有锁
            return 1;
        }
        // 他锁
        return -1;
    }
}
