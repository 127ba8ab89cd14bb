/*
 * Stand-in for the platform: the rows of an entry, or the flat rows of a query.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private static final long serialVersionUID = 1L;

    private final transient DynamicObjectType itemType;

    private final transient Object parent;

    public DynamicObjectCollection(DynamicObjectType itemType, Object parent) {
        this.itemType = itemType;
        this.parent = parent;
    }

    public DynamicObjectType getDynamicObjectType() {
        return itemType;
    }

    public Object getParent() {
        return parent;
    }

    /** Adds a new row of the entry's type, numbered by seq. */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(itemType == null ? new DynamicObjectType("entry") : itemType);
        row.set("seq", size() + 1);
        add(row);
        return row;
    }
}
