/*
 * Stand-in for the platform: a time column of a list.
 */
package kd.bos.list;

public class TimeListColumn extends AbstractListColumn {
}
