/*
 * Stand-in for the platform: a plain text column of a list.
 */
package kd.bos.list;

public class ListColumn extends AbstractListColumn {
}
