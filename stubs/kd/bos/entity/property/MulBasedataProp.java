/*
 * Stand-in for the platform: a multi-select reference, held as rows whose fbasedataid refers to a
 * row of the base entity.
 */
package kd.bos.entity.property;

import kd.bos.entity.EntryType;

public class MulBasedataProp extends EntryProp {

    public MulBasedataProp(String name, String baseEntityId) {
        super(name, new EntryType(name));
        getItemType().addProperty(new BasedataProp("fbasedataid", baseEntityId));
    }
}
