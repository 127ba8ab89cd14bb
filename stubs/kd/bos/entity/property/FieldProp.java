/*
 * Stand-in for the platform: a field of an entity.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class FieldProp extends DynamicProperty {

    public FieldProp(String name) {
        super(name);
    }
}
