/*
 * Stand-in for the platform: a long integer field.
 */
package kd.bos.entity.property;

public class BigIntProp extends FieldProp {

    public BigIntProp(String name) {
        super(name);
    }
}
