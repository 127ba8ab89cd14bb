/*
 * Stand-in for the platform: a large text field (its long text is kept beside it under the name with "_tag").
 */
package kd.bos.entity.property;

public class LargeTextProp extends TextProp {

    public LargeTextProp(String name) {
        super(name);
    }
}
