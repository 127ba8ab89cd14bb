/*
 * A node of the header tree built from list controls. It wraps a column or column group control,
 * links to its parent and children, records its depth, and later carries the header cell worked
 * out for it. The parent and child links are set separately, so whoever builds the tree must set
 * both sides.
 */
package kd.sit.sitbp.business.helper.excel.model;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;

/**
 * 表头树的节点：列表列或列分组及其表头单元格
 */
public class ListItemElement {

    /**
     * Fixed at construction; every other link is set afterwards.
     */
    private final Control control;

    private HeadCellInfo headCellInfo;

    private ListItemElement parentListItemElement;

    /**
     * Children are kept in the order added, and getChildListItemElements returns the live list.
     */
    private final List<ListItemElement> childListItemElements = new ArrayList<>(10);

    /** 节点深度，顶层为0 */
    private int deep;

    public ListItemElement(Control control) {
        this.control = control;
    }

    public Control getControl() {
        return control;
    }

    public HeadCellInfo getHeadCellInfo() {
        return headCellInfo;
    }

    public void setHeadCellInfo(HeadCellInfo headCellInfo) {
        this.headCellInfo = headCellInfo;
    }

    public ListItemElement getParentListItemElement() {
        return parentListItemElement;
    }

    public void setParentListItemElement(ListItemElement parentListItemElement) {
        this.parentListItemElement = parentListItemElement;
    }

    public List<ListItemElement> getChildListItemElements() {
        return childListItemElements;
    }

    public void addChildListItemElement(ListItemElement childListItemElement) {
        childListItemElements.add(childListItemElement);
    }

    public int getDeep() {
        return deep;
    }

    public void setDeep(int deep) {
        this.deep = deep;
    }
}
