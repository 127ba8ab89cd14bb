/*
 * Stand-in for the platform: a field that refers to a bill of another entity.
 */
package kd.bos.entity.property;

public class RefBillProp extends FieldProp {

    private String billEntityId;

    public RefBillProp(String name, String billEntityId) {
        super(name);
        this.billEntityId = billEntityId;
    }

    public String getBillEntityId() {
        return billEntityId;
    }
}
