/*
 * Stand-in for the platform: turns a configured condition into a QFilter on its entity. Asked to
 * parse base-data ids, it reads the values of the entity's base-data fields as ids (Long).
 */
package kd.bos.entity.filter;

import java.util.Collection;
import java.util.stream.Collectors;

import kd.bos.entity.property.IBasedataField;
import kd.bos.orm.query.QFilter;

public class FilterBuilder {

    private final FilterBuilderParameter parameter;

    private QFilter qFilter;

    public FilterBuilder(FilterBuilderParameter parameter) {
        this.parameter = parameter;
    }

    public void buildFilter() {
        qFilter = null;
        for (SimpleFilterRow row : parameter.getFilterCondition().getFilter()) {
            Object value = row.getValue();
            if (parameter.isNeedParseBaseDataIds()
                    && parameter.getEntityType().getProperty(row.getFieldName()) instanceof IBasedataField) {
                value = value instanceof Collection
                        ? ((Collection<?>) value).stream().map(FilterBuilder::toId).collect(Collectors.toList())
                        : toId(value);
            }
            QFilter rowFilter = new QFilter(row.getFieldName(), row.getCompareType(), value);
            qFilter = qFilter == null ? rowFilter : qFilter.and(rowFilter);
        }
    }

    private static Long toId(Object value) {
        return value == null ? null : Long.valueOf(value.toString().trim());
    }

    /** The built filter, or null when the condition has no rows. */
    public QFilter getQFilter() {
        return qFilter;
    }
}
