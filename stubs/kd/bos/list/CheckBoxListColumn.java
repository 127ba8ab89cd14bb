/*
 * Stand-in for the platform: a check-box column of a list.
 */
package kd.bos.list;

public class CheckBoxListColumn extends AbstractListColumn {
}
