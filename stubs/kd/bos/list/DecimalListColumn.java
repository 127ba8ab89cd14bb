/*
 * Stand-in for the platform: a decimal column of a list.
 */
package kd.bos.list;

public class DecimalListColumn extends AbstractListColumn {
}
