/*
 * Stand-in for the platform: the grid of a list, holding its columns and column groups.
 */
package kd.bos.list;

import kd.bos.form.container.Container;

public class ListGridView extends Container {
}
