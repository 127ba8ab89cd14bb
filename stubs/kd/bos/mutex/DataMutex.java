/*
 * Stand-in for the platform: the data mutex, a real in-process lock table. A lock is keyed by
 * mutex group, entity and pk and holds the user, the operation key and the global session of
 * its holder; the session that holds a lock may require it again.
 */
package kd.bos.mutex;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;

public class DataMutex implements Closeable {

    private static final Map<String, Map<String, String>> LOCKS = new ConcurrentHashMap<>();

    private DataMutex() {
    }

    public static DataMutex create() {
        return new DataMutex();
    }

    private static String key(String pk, String groupId, String entity) {
        return groupId + "/" + entity + "/" + pk;
    }

    /** A copy of the holder's details, or null when the record is not locked. */
    public Map<String, String> getLockInfo(String pk, String groupId, String entity) {
        Map<String, String> lock = LOCKS.get(key(pk, groupId, entity));
        return lock == null ? null : new HashMap<>(lock);
    }

    public boolean require(String pk, String groupId, String entity, String opKey) {
        RequestContext context = RequestContext.get();
        Map<String, String> lock = new HashMap<>();
        lock.put("USERID", context.getUserId());
        lock.put("OPKEY", opKey);
        lock.put("GLOBALSESSION", context.getGlobalSessionId());
        Map<String, String> held = LOCKS.putIfAbsent(key(pk, groupId, entity), lock);
        return held == null || String.valueOf(context.getGlobalSessionId()).equals(held.get("GLOBALSESSION"));
    }

    /** Frees the lock whoever holds it; true when there was one. */
    public boolean release(String pk, String groupId, String entity) {
        return LOCKS.remove(key(pk, groupId, entity)) != null;
    }

    @Override
    public void close() throws IOException {
        // the lock table is shared by the process; an instance holds nothing of its own
    }
}
