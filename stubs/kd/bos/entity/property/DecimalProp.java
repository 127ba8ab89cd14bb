/*
 * Stand-in for the platform: a decimal field.
 */
package kd.bos.entity.property;

public class DecimalProp extends FieldProp {

    public DecimalProp(String name) {
        super(name);
    }
}
