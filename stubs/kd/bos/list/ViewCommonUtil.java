/*
 * Stand-in for the platform: reads a column's visible value (units digit: the list, tens digit: the
 * lookup list).
 */
package kd.bos.list;

public class ViewCommonUtil {

    private ViewCommonUtil() {
    }

    public static boolean getListColumnVisible(boolean visible, boolean isLookUp, int visibleValue) {
        int digit = isLookUp ? visibleValue / 10 % 10 : visibleValue % 10;
        return visible && digit == 1;
    }
}
