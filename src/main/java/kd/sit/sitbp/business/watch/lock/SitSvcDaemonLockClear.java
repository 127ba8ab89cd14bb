/*
 * Lock base for entities whose lock is a set of fields on an existing row, undone by the
 * "clearfield" strategy; the default key field is id. registerClearField always lists lockuuid and
 * watchdog, so clearing also releases the lock markers, along with any extra fields given.
 */
package kd.sit.sitbp.business.watch.lock;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Set;

import kd.bos.dataentity.utils.ArrayUtils;
import kd.sit.sitbp.business.watch.dealploy.ClearFieldDealPloy;

/**
 * @description 清理字段锁
 */
public abstract class SitSvcDaemonLockClear extends SitSvcDaemonLockUpdateBase{
    protected SitSvcDaemonLockClear(String daemonEntity, String bizKeyPropName) {
        super(daemonEntity, bizKeyPropName, "clearfield");
    }

    protected SitSvcDaemonLockClear(String daemonEntity){
        this(daemonEntity,"id");
    }

    public static void registerClearField(String daemonEntity,String... clearFields) {
        Set<String> fields = Sets.newHashSetWithExpectedSize(16);
        fields.add(BaseSvcDaemonLock.batchKeyPropName);
        fields.add(BaseSvcDaemonLock.relatePropName);
        if (ArrayUtils.isNotEmpty(clearFields)){
            fields.addAll(Arrays.asList(clearFields));
        }
        ClearFieldDealPloy.registerClearField(daemonEntity,fields);
    }
}
