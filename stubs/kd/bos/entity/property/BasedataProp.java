/*
 * Stand-in for the platform: a reference to a row of a base entity.
 */
package kd.bos.entity.property;

public class BasedataProp extends FieldProp implements IBasedataField {

    private String baseEntityId;

    public BasedataProp(String name, String baseEntityId) {
        super(name);
        this.baseEntityId = baseEntityId;
    }

    @Override
    public String getBaseEntityId() {
        return baseEntityId;
    }
}
