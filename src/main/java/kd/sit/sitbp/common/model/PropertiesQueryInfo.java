/*
 * Describes which fields to query from an entity. The constructor leaves the field list null,
 * meaning all fields, while special sets a fixed list. subProp adds sub-fields for reference
 * fields in insertion order.
 */
package kd.sit.sitbp.common.model;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询字段信息：实体、指定字段（为空时取实体全部字段）及引用字段的子字段
 */
public class PropertiesQueryInfo {

    private final String entityNumber;

    private List<String> props;

    private final Map<String, String[]> subProps = new LinkedHashMap<>();

    public PropertiesQueryInfo(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public static PropertiesQueryInfo special(String entityNumber, String... props) {
        PropertiesQueryInfo info = new PropertiesQueryInfo(entityNumber);
        // Arrays.asList gives a fixed-size list backed by the varargs array, so adding through
        // getProps() throws.
        info.props = Arrays.asList(props);
        return info;
    }

    public PropertiesQueryInfo subProp(String prop, String[] subPropNames) {
        // Repeating a prop replaces its earlier sub-field array but keeps its original position.
        subProps.put(prop, subPropNames);
        return this;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public List<String> getProps() {
        return props;
    }

    public Map<String, String[]> getSubProps() {
        return subProps;
    }
}
