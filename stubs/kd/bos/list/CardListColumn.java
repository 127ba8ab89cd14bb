/*
 * Stand-in for the platform: a card column of a list.
 */
package kd.bos.list;

public class CardListColumn extends AbstractListColumn {
}
