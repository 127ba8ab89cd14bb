/*
 * Wraps the platform's data mutex so callers can acquire, inspect and release per-record operation
 * locks and get back a BaseResult carrying the lock holder's details. Acquire, release and
 * inspection each resolve a mutex group id from the entity and operation key, then open a
 * DataMutex only to read the stored lock map. That DataMutex is closed in a finally block, and
 * errors from closing it are ignored. Release checks that the lock's global session matches the
 * current request's session, while the forced variant skips that check. Further helpers read which
 * operations are under network control, an operation's display name and the lock holder's user
 * name.
 */
package kd.sit.sitbp.business.servicehelper;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.MutexHelper;
import kd.bos.mutex.DataMutex;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.sit.sitbp.common.enums.ResultStatusEnum;
import kd.sit.sitbp.common.model.MutexLockInfo;
import kd.sit.sitbp.common.util.BaseResult;
import kd.sit.sitbp.common.util.SITStringUtils;

public class MutexServiceHelper {



    /**
     * Defaults to strict mode by delegating to the four-argument overload.
     */
    public static BaseResult<MutexLockInfo> require(String entityName, String pkId, String opKey){
        return require(entityName,pkId,opKey,true);
    }

    public static BaseResult<MutexLockInfo> require(String entityName, String pkId, String opKey, boolean isStrict) {
        StringBuilder msg = new StringBuilder();
        // MutexHelper fills msg with its explanation, which becomes the result message on success
        // or the failure message otherwise.
        boolean require = MutexHelper.require(entityName, pkId, opKey, isStrict, msg);
        if (require) {
            BaseResult<MutexLockInfo> result = BaseResult.success(null);
            return result.ofMessage(msg.toString());
        } else {
            // On failure the current holder's details are looked up so the caller can show who
            // owns the lock; the group id must come from the same entity and operation key as the
            // request, or a different lock would be read.
            String groupId = MutexHelper.getMutexGroupId(entityName, opKey);
            DataMutex dataMutex = null;
            try {
                dataMutex = DataMutex.create();
                Map<String, String> mutex = dataMutex.getLockInfo(pkId, groupId, entityName);
                BaseResult<MutexLockInfo> result = BaseResult.fail(msg.toString());
                return result.ofData(new MutexLockInfo().initByMap(mutex));
            } finally{
                if(dataMutex!=null){
                    try {
                        dataMutex.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    public static BaseResult<MutexLockInfo> release(String entityName, String pkId, String opKey) {
        String groupId = MutexHelper.getMutexGroupId(entityName, opKey);
        DataMutex dataMutex = null;
        try {
            dataMutex = DataMutex.create();
            Map<String, String> mutex = dataMutex.getLockInfo(pkId, groupId, entityName);
            // A null or empty map means no lock exists, which is reported as a success with WARN
            // status rather than as a failure.
            if (null == mutex || mutex.isEmpty()) {
                BaseResult<MutexLockInfo> result = BaseResult.success(null);
                return result.ofMessage("not locked").ofStatus(ResultStatusEnum.WARN.getCode());
            }
            // The GLOBALSESSION entry identifies the session holding the lock; nullSafeEquals
            // treats two nulls as equal, so a lock with no recorded session passes when the
            // current session id is also null.
            String lockOwner = mutex.get("GLOBALSESSION");
            String currentOwner = RequestContext.get().getGlobalSessionId();
            if (!ObjectUtils.nullSafeEquals(lockOwner, currentOwner)) {
                return BaseResult.fail("lock owner is not current user");
            }
            boolean release = MutexHelper.release(entityName, opKey, pkId);
            // The release flag decides success, and the lock details read before releasing are
            // attached so the caller sees what was freed.
            return new BaseResult(release, new MutexLockInfo().initByMap(mutex), "");
        } finally {
            if (dataMutex != null) {
                try {
                    dataMutex.close();
                } catch (IOException e) {
                }
            }
        }

    }

    /**
     * Differs from release only by skipping the owner check, so any session can free a lock held
     * by another.
     */
    public static BaseResult<MutexLockInfo> releaseForce(String entityName, String pkId, String opKey) {
        String groupId = MutexHelper.getMutexGroupId(entityName, opKey);
        DataMutex dataMutex = null;
        try {
            dataMutex = DataMutex.create();
            Map<String, String> mutex = dataMutex.getLockInfo(pkId, groupId, entityName);

            if (null == mutex || mutex.isEmpty()) {
                BaseResult<MutexLockInfo> result = BaseResult.success(null);
                return result.ofMessage("not locked").ofStatus(ResultStatusEnum.WARN.getCode());
            }
            // 不校验锁的持有者，直接释放
            boolean release = MutexHelper.release(entityName, opKey, pkId);
            return new BaseResult(release, new MutexLockInfo().initByMap(mutex), "");
        } finally {
            if (dataMutex != null) {
                try {
                    dataMutex.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static BaseResult<MutexLockInfo> getMutexLockInfo(String entityName, String pkId, String opKey) {
        DataMutex  dataMutex = null;
        try {
            String groupId = MutexHelper.getMutexGroupId(entityName, opKey);
            dataMutex=  DataMutex.create();
            Map<String, String> mutex = dataMutex.getLockInfo(pkId, groupId, entityName);
            BaseResult<MutexLockInfo> result;
            // Only a null map counts as failure; an empty map still returns success.
            if(mutex ==null){
                result = BaseResult.fail("");
            } else {
                result = BaseResult.success(null);
            }
            return result.ofData(new MutexLockInfo().initByMap(mutex));
        } finally {
            if(dataMutex!=null){
                try {
                    dataMutex.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static Set<String> getDataEntityNetCtrlOperate(String entityName) {
        Map<String, List<Map<String, Object>>> netCtrlConf = EntityMetadataCache.getDataEntityNetCtrlOperate(entityName);
        if (netCtrlConf != null) {
            // Only the default_netctrl entry is read; null entries and entries without an
            // operationKey are dropped, and collecting into a set removes duplicate keys.
            List<Map<String, Object>> defaultNetCtrl = netCtrlConf.getOrDefault("default_netctrl", Collections.emptyList());
            return defaultNetCtrl.stream().filter(Objects::nonNull)
                    .map(map -> (String) map.get("operationKey"))
                    .filter(Objects::nonNull)
                    .collect(Collectors.toSet());
        } else {
            return Collections.emptySet();
        }
    }

    public static String getOperateName(String entityName, String opKey) {
        FormOperate formOperation = FormMetadataCache.getFormOperation(entityName, opKey);
        // Returns an empty string, never null, when the operation is not defined for the entity.
        String opName = "";
        if (formOperation != null) {
            opName = formOperation.getOperateName().getLocaleValue();
        }
        return opName;
    }

    /**
     * 给数据添加锁
     * @param entityId 实体标识
     * @param id 需要添加锁的数据id
     * @param op 操作标识
     * @return 成功或失败
     */
    public static boolean addMutexLock(String entityId, String id, String op) {
        String groupId = MutexHelper.getMutexGroupId(entityId, op);
        boolean require;
        DataMutex dataMutex = DataMutex.create();
        try {
            // Any exception while requiring is treated as not acquired and returns false; the
            // mutex is closed on every path before returning.
            require = dataMutex.require(id,groupId,entityId,op);
        } catch (Exception e) {
            return false;
        } finally {
            try {
                dataMutex.close();
            } catch (IOException e) {
            }
        }
        return require;
    }

    /**
     * 获取锁用户的名称
     */
    public static String getLockInfoUserName(MutexLockInfo lockInfo) {
        String userId = lockInfo.getUserId();
        String operateKey = lockInfo.getOpKey();
        // The name is looked up only for modify locks with a non-empty user id; otherwise, or when
        // no user record is found, null is returned. Long.parseLong throws if the id is not
        // numeric.
        if (!SITStringUtils.isEmpty(userId) && SITStringUtils.equals(operateKey, "modify")) {
            Map<String, Object> userInfo = UserServiceHelper.getUserInfoByID(Long.parseLong(userId));
            if (null != userInfo) {
                return (String) userInfo.get("name");
            }
        }
        return null;
    }
}
