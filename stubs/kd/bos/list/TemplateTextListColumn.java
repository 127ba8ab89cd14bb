/*
 * Stand-in for the platform: a template-text column of a list.
 */
package kd.bos.list;

public class TemplateTextListColumn extends AbstractListColumn {
}
