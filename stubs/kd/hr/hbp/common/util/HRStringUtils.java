/*
 * Stand-in for the platform: the HR string checks.
 */
package kd.hr.hbp.common.util;

public class HRStringUtils {

    private HRStringUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean equals(String left, String right) {
        return left == null ? right == null : left.equals(right);
    }

    public static String[] split(String text, String separator) {
        return text == null ? new String[0] : text.split(java.util.regex.Pattern.quote(separator));
    }
}
