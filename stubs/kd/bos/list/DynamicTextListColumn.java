/*
 * Stand-in for the platform: a dynamic-text column of a list.
 */
package kd.bos.list;

public class DynamicTextListColumn extends AbstractListColumn {
}
