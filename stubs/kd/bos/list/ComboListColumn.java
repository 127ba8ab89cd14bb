/*
 * Stand-in for the platform: a combo column of a list.
 */
package kd.bos.list;

public class ComboListColumn extends AbstractListColumn {
}
