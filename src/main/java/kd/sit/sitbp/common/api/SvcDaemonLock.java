/*
 * Locks and unlocks business keys on behalf of one operation, which operateUuid identifies.
 * commonParams applies to every key, and divParams carries per-key params. lock reports each key
 * it could not lock with a reason; unlock reports nothing.
 */
package kd.sit.sitbp.common.api;

import java.util.Collection;
import java.util.Map;

/**
 * 业务键记录锁
 */
public interface SvcDaemonLock {

    /**
     * 加锁，返回加锁失败的业务键及原因
     */
    Map<Object, String> lock(Collection<Object> bizKeys, String operateUuid, Map<String, Object> commonParams,
                             Map<Object, Map<String, Object>> divParams);

    /**
     * Passes null divParams, so implementations must accept a missing per-key map.
     */
    default Map<Object, String> lock(Collection<Object> bizKeys, String operateUuid, Map<String, Object> commonParams) {
        return lock(bizKeys, operateUuid, commonParams, null);
    }

    /**
     * 解锁
     */
    void unlock(Collection<Object> bizKeys, String operateUuid, Map<String, Object> commonParams,
                Map<Object, Map<String, Object>> divParams);

    default void unlock(Collection<Object> bizKeys, String operateUuid) {
        unlock(bizKeys, operateUuid, null, null);
    }
}
