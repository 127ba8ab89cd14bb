/*
 * Stand-in for the platform: collection checks.
 */
package kd.bos.util;

import java.util.Collection;
import java.util.Map;

/**
 * Treats null and empty alike.
 */
public class CollectionUtils {

    protected CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
