/*
 * Null-safe string checks. Empty means null or zero length, so whitespace-only text counts as not
 * empty, and equals treats two nulls as equal.
 */
package kd.sit.sitbp.common.util;

/**
 * 字符串工具
 */
public class SITStringUtils {

    private SITStringUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean equals(String left, String right) {
        return left == null ? right == null : left.equals(right);
    }
}
