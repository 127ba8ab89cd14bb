/*
 * Stand-in for the platform: collection checks, the same as those of kd.bos.util.
 */
package kd.bos.orm.util;

public class CollectionUtils extends kd.bos.util.CollectionUtils {

    private CollectionUtils() {
    }
}
