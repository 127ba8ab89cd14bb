/*
 * A null-tolerant emptiness check for lists, and ordered partitioning into batches through Guava.
 */
package kd.sit.sitbp.common.util;

import java.util.List;

import com.google.common.collect.Lists;

/**
 * 列表工具
 */
public class SITListUtil {

    private SITListUtil() {
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * 按顺序分割为每批至多size条
     */
    public static <T> List<List<T>> split(List<T> list, int size) {
        // Guava returns consecutive views of the source list, with the last one shorter; for
        // example, 5 items with size 2 give batches of 2, 2 and 1. size must be positive.
        return Lists.partition(list, size);
    }
}
