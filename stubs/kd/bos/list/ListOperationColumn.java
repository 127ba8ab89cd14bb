/*
 * Stand-in for the platform: the operation column of a list.
 */
package kd.bos.list;

public class ListOperationColumn extends AbstractListColumn {
}
