/*
 * Stand-in for the platform: a node of the formula editor's item tree.
 */
package kd.hr.hbp.business.service.formula.entity.item;

/**
 * Fixed node fields plus a visibility flag that starts true.
 */
public class TreeNodeItem {

    private final String group;

    private final String id;

    private final String parentId;

    private final String name;

    private boolean show = true;

    public TreeNodeItem(String group, String id, String parentId, String name) {
        this.group = group;
        this.id = id;
        this.parentId = parentId;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getParentId() {
        return parentId;
    }

    public String getName() {
        return name;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
