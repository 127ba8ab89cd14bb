/*
 * Stand-in for the platform: the sort direction of a list column.
 */
package kd.bos.entity.filter;

public enum SortType {
    ASC,
    DESC
}
