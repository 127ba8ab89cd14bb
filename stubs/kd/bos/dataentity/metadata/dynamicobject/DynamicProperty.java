/*
 * Stand-in for the platform: a plain property with a name and a display name.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * A plain named property; nothing sets alias here, so getAlias always gives null.
 */
public class DynamicProperty implements IDataEntityProperty {

    private String name;

    private LocaleString displayName;

    private DynamicObjectType parent;

    private String alias;

    public DynamicProperty(String name) {
        this.name = name;
        this.displayName = new LocaleString(name);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    @Override
    public DynamicObjectType getParent() {
        return parent;
    }

    public void setParent(DynamicObjectType parent) {
        this.parent = parent;
    }

    @Override
    public String getAlias() {
        return alias;
    }
}
