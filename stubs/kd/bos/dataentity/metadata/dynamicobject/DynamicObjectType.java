/*
 * Stand-in for the platform: the type of a data object. A registered type declares its
 * properties; an open type takes any property that is set on one of its objects.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType {

    private String name;

    private LocaleString displayName;

    private boolean open;

    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    /** An open type of that name. */
    public DynamicObjectType(String name) {
        this.name = name;
        this.displayName = new LocaleString(name);
        this.open = true;
    }

    public String getName() {
        return name;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public IDataEntityProperty getProperty(String name) {
        return properties.get(name);
    }

    public <T extends IDataEntityProperty> T addProperty(T property) {
        if (property instanceof DynamicProperty) {
            ((DynamicProperty) property).setParent(this);
        }
        properties.add(property);
        return property;
    }

    /** An open type takes a property the first time a value is set under its name. */
    public void acceptProperty(String name) {
        if (open && !properties.containsKey(name)) {
            addProperty(new DynamicProperty(name));
        }
    }

    public Object createInstance() {
        return new DynamicObject(this);
    }
}
