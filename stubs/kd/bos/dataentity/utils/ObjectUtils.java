/*
 * Stand-in for the platform: object checks.
 */
package kd.bos.dataentity.utils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

public class ObjectUtils {

    private ObjectUtils() {
    }

    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        return value instanceof Object[] && ((Object[]) value).length == 0;
    }

    public static boolean nullSafeEquals(Object left, Object right) {
        if (left instanceof Object[] && right instanceof Object[]) {
            return Arrays.equals((Object[]) left, (Object[]) right);
        }
        return left == null ? right == null : left.equals(right);
    }
}
