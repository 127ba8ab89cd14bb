/*
 * Stand-in for the platform: locks a record for an operation through the data mutex. Operations
 * that the entity's network control puts in one group share one lock; any other operation locks
 * on its own. A strict lock is refused to any other session, a loose one only to other users.
 */
package kd.bos.form.operate;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.mutex.DataMutex;

public class MutexHelper {

    private MutexHelper() {
    }

    public static String getMutexGroupId(String entity, String opKey) {
        Map<String, List<Map<String, Object>>> netCtrl = EntityMetadataCache.getDataEntityNetCtrlOperate(entity);
        if (netCtrl != null) {
            for (Map.Entry<String, List<Map<String, Object>>> group : netCtrl.entrySet()) {
                if (group.getValue().stream().anyMatch(op -> opKey.equals(op.get("operationKey")))) {
                    return group.getKey();
                }
            }
        }
        return opKey;
    }

    public static boolean require(String entity, String pk, String opKey, boolean isStrict, StringBuilder msg) {
        String groupId = getMutexGroupId(entity, opKey);
        DataMutex mutex = DataMutex.create();
        Map<String, String> held = mutex.getLockInfo(pk, groupId, entity);
        if (!isStrict && held != null && RequestContext.get().getUserId().equals(held.get("USERID"))) {
            return true;
        }
        if (mutex.require(pk, groupId, entity, opKey)) {
            return true;
        }
        held = mutex.getLockInfo(pk, groupId, entity);
        msg.append(ResManager.loadKDString("数据已被用户{0}的操作“{1}”锁定，请稍后再试。", "MutexHelper_0", "bos-mservice-form",
                held == null ? "" : held.get("USERID"), held == null ? "" : held.get("OPKEY")));
        return false;
    }

    public static boolean release(String entity, String opKey, String pk) {
        return DataMutex.create().release(pk, getMutexGroupId(entity, opKey), entity);
    }
}
