/*
 * Stand-in for the platform: the type of an entity or of one of its entries.
 */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.FieldProp;

public class EntityType extends DynamicObjectType {

    /** A registered type of that name, holding the properties added to it. */
    public EntityType(String name) {
        super(name);
        setOpen(false);
    }

    /** The fields of this entity itself (not of its entries), by name. */
    public Map<String, IDataEntityProperty> getFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        getProperties().stream().filter(FieldProp.class::isInstance).forEach(prop -> fields.put(prop.getName(), prop));
        return fields;
    }
}
