/*
 * Keeps a map of named values for each thread, so code on the same thread can share values without
 * passing them as parameters; each thread sees only its own map, which is created empty on first
 * use.
 */
package kd.sit.sitbp.common.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 当前线程内传递的参数
 */
public class GlobalParam {

    private static final ThreadLocal<Map<String, Object>> PARAMS = ThreadLocal.withInitial(HashMap::new);

    private GlobalParam() {
    }

    public static Object get(String key) {
        return PARAMS.get().get(key);
    }

    /**
     * Entries stay until they are removed, so a thread reused from a pool still sees earlier
     * values unless remove is called.
     */
    public static void set(String key, Object value) {
        PARAMS.get().put(key, value);
    }

    public static void remove(String key) {
        PARAMS.get().remove(key);
    }
}
