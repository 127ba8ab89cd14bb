/*
 * Stand-in for the platform: object checks.
 */
package kd.bos.dataentity.utils;

import java.util.Arrays;

/**
 * Compares only Object arrays by element; primitive arrays fall back to equals, which is identity.
 */
public class ObjectUtils {

    private ObjectUtils() {
    }

    public static boolean nullSafeEquals(Object left, Object right) {
        if (left instanceof Object[] && right instanceof Object[]) {
            return Arrays.equals((Object[]) left, (Object[]) right);
        }
        return left == null ? right == null : left.equals(right);
    }
}
