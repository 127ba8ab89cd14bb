/*
 * Stand-in for the platform: the settings every list column has. visible holds the list's
 * visibility in its units digit and the lookup list's in its tens digit (11 both, 1 list only,
 * 10 lookup only, 0 hidden); see ViewCommonUtil.
 */
package kd.bos.list;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.filter.SortType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;

public abstract class AbstractListColumn extends Control implements IListColumn {

    private String listFieldKey;

    private int seq;

    private LocaleString caption;

    private int visible = 11;

    private boolean columnOrder;

    private String order;

    private SortType sortType;

    private Container parent;

    @Override
    public String getListFieldKey() {
        return listFieldKey;
    }

    public void setListFieldKey(String listFieldKey) {
        this.listFieldKey = listFieldKey;
    }

    @Override
    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    @Override
    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    @Override
    public boolean isColumnOrder() {
        return columnOrder;
    }

    public void setColumnOrder(boolean columnOrder) {
        this.columnOrder = columnOrder;
    }

    @Override
    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    @Override
    public SortType getSortType() {
        return sortType;
    }

    public void setSortType(SortType sortType) {
        this.sortType = sortType;
    }

    @Override
    public Container getParent() {
        return parent;
    }

    public void setParent(Container parent) {
        this.parent = parent;
    }
}
