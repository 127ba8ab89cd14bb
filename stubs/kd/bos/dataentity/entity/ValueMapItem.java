/*
 * Stand-in for the platform: one item of a drop-down field, its stored value and its name.
 */
package kd.bos.dataentity.entity;

public class ValueMapItem {

    private String value;

    private LocaleString name;

    public ValueMapItem(String value, String name) {
        this.value = value;
        this.name = new LocaleString(name);
    }

    public String getValue() {
        return value;
    }

    public LocaleString getName() {
        return name;
    }
}
