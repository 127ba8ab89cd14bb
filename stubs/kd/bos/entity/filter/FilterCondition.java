/*
 * Stand-in for the platform: a filter configured at design time, its rows joined by "and".
 */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

public class FilterCondition {

    private final List<SimpleFilterRow> filter = new ArrayList<>();

    public List<SimpleFilterRow> getFilter() {
        return filter;
    }

    public FilterCondition addFilter(String fieldName, String compareType, Object value) {
        filter.add(new SimpleFilterRow(fieldName, compareType, value));
        return this;
    }
}
