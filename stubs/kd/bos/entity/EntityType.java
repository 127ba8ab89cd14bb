/*
 * Stand-in for the platform: the type of an entity or of one of its entries.
 */
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntityType extends DynamicObjectType {

    public EntityType() {
    }

    /** A registered type of that name, holding the properties added to it. */
    public EntityType(String name) {
        super(name);
        setOpen(false);
    }

    public EntityType(String name, String displayName) {
        this(name);
        setDisplayName(new LocaleString(displayName));
    }
}
