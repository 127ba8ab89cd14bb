/*
 * Stand-in for the platform: the type of an entry's rows, numbered by their seq property.
 */
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class EntryType extends EntityType {

    private final DynamicProperty seqProperty = new DynamicProperty("seq");

    public EntryType(String name) {
        super(name);
    }

    public IDataEntityProperty getSeqProperty() {
        return seqProperty;
    }
}
