/*
 * Reads the user holding a lock and the operation from a lock info map with the keys USERID and
 * OPKEY.
 */
package kd.sit.sitbp.common.model;

import java.io.Serializable;
import java.util.Map;

/**
 * 数据互斥锁信息：持有锁的用户与操作
 */
public class MutexLockInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;

    private String opKey;

    /**
     * 由锁信息填充，锁信息为空时不填充
     *
     * @param lockInfo 锁信息
     * @return 当前对象
     */
    public MutexLockInfo initByMap(Map<String, String> lockInfo) {
        if (lockInfo != null) {
            // A missing key leaves its field null; a second call overwrites both fields even when
            // the new map lacks them.
            this.userId = lockInfo.get("USERID");
            this.opKey = lockInfo.get("OPKEY");
        }
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public String getOpKey() {
        return opKey;
    }
}
