/*
 * A column group whose children, fields or nested groups, are kept in the order added; getChildren
 * returns the live list.
 */
package kd.sit.sitbp.business.dynamic.grid;

import java.util.ArrayList;
import java.util.List;

/**
 * 字段组参数容器
 */
public class GroupParamContainer extends EntryParamContainer {

    private final List<EntryParamContainer> children = new ArrayList<>(10);

    public List<EntryParamContainer> getChildren() {
        return children;
    }

    public void addChild(EntryParamContainer child) {
        children.add(child);
    }
}
