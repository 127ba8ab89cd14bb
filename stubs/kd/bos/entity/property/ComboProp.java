/*
 * Stand-in for the platform: a drop-down field with its items.
 */
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.ValueMapItem;

/**
 * Makes one combo item per given value, built from that value alone.
 */
public class ComboProp extends FieldProp {

    private List<ValueMapItem> comboItems = new ArrayList<>();

    public ComboProp(String name, String... values) {
        super(name);
        for (String value : values) {
            comboItems.add(new ValueMapItem(value, value));
        }
    }

    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }
}
