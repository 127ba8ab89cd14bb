/*
 * Stand-in for the platform: string checks, the same as those of the data entity utilities.
 */
package kd.bos.orm.util;

public class StringUtils extends kd.bos.dataentity.utils.StringUtils {

    private StringUtils() {
    }
}
