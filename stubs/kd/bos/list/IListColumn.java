/*
 * Stand-in for the platform: a column of a list.
 */
package kd.bos.list;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.filter.SortType;
import kd.bos.form.container.Container;

public interface IListColumn {

    String getListFieldKey();

    int getSeq();

    LocaleString getCaption();

    boolean isColumnOrder();

    String getOrder();

    SortType getSortType();

    Container getParent();
}
