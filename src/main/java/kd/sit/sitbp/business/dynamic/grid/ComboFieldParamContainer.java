/*
 * Parameters for a drop-down grid column: the shared field settings plus combo items, kept in the
 * order added, with getItems returning the live list.
 */
package kd.sit.sitbp.business.dynamic.grid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.metadata.entity.commonfield.ComboItem;

/**
 * 下拉字段参数容器
 */
public class ComboFieldParamContainer extends FieldParamContainer {

    private final List<ComboItem> items = new ArrayList<>(10);

    public List<ComboItem> getItems() {
        return items;
    }

    public void addItems(ComboItem... comboItems) {
        items.addAll(Arrays.asList(comboItems));
    }
}
