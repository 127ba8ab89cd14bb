/*
 * Locks a single itc_taxtask row while it is being initialised. lock writes the INITING status
 * code together with the lock markers, and unlocking through the update strategy writes back the
 * INIT_FINISH code registered by UpdateFieldDealPloy. The request trace id serves as the operation
 * id, so lock and unlock in one request match.
 */
package kd.sit.sitbp.business.watch.lock;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.orm.util.CollectionUtils;
import kd.sit.sitbp.common.enums.TaxTaskStatusEnum;

/**
 * @description 个税任务初始化加锁
 */
public class TaxTaskInitLock extends SitSvcDaemonLockUpdate {

    public static final Map<String, Object> UNLOCK_FIELD_VAL_MAP = ImmutableMap.<String, Object>builder()
            .put("taskstatus", TaxTaskStatusEnum.INIT_FINISH.getCode())
            .build();

    protected static final Map<String, Object> LOCK_FIELD_VAL_MAP = ImmutableMap.<String, Object>builder()
            .put("taskstatus", TaxTaskStatusEnum.INITING.getCode())
            .build();

    public TaxTaskInitLock() {
        super("itc_taxtask");
    }

    private static TaxTaskInitLock get(){
        // The registry entry for itc_taxtask must be a TaxTaskInitLock, or the cast fails.
        return (TaxTaskInitLock) BaseSvcDaemonLock.getOrCreate("itc_taxtask", TaxTaskInitLock::new);
    }


    public static String getLockUuid(){
        return RequestContext.get().getTraceId();
    }

    public static boolean lock(Long id, String lockUuid){
        TaxTaskInitLock taxTaskInitLock = get();
        Map<Object, String> result;
        result = taxTaskInitLock.lock(Sets.<Object>newHashSet(id), lockUuid, LOCK_FIELD_VAL_MAP);
        // Any entry in the result means the row is held by another operation or the distributed
        // lock timed out; a row this uuid already holds still yields true.
        if (!CollectionUtils.isEmpty(result)) {
            return false;
        }
        return true;
    }

    public static void unlock(Long id, String lockUuid){
        TaxTaskInitLock taxTaskInitLock = get();
        taxTaskInitLock.unlock(Sets.<Object>newHashSet(id), lockUuid);
    }
}
