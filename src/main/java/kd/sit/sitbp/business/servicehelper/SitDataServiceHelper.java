/*
 * Builds a comma-separated select list from a PropertiesQueryInfo and runs the query through
 * HRBaseServiceHelper on the entity named by the info. The list holds the listed properties, or,
 * when none are listed, every entity property that passes the filter. It then adds prop.subProp
 * paths and makes sure id is present. The query helpers always use DEFAULT_FILTER, which drops
 * entry properties.
 */
package kd.sit.sitbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sit.sitbp.common.model.PropertiesQueryInfo;

/**
 * 按查询字段信息查询实体数据
 */
public class SitDataServiceHelper {

    /**
     * 默认字段过滤：分录以外的字段
     */
    public static final Predicate<IDataEntityProperty> DEFAULT_FILTER = property -> !(property instanceof EntryProp);

    private SitDataServiceHelper() {
    }

    /**
     * 查询字段串：指定字段，或实体中通过过滤的全部字段，再加上引用字段的子字段
     */
    public static String toQueryProperties(PropertiesQueryInfo info, Predicate<IDataEntityProperty> filter) {
        List<String> props = new ArrayList<>();
        // A non-null but empty list means no own properties, not all properties.
        if (info.getProps() != null) {
            props.addAll(info.getProps());
        } else {
            EntityMetadataCache.getDataEntityType(info.getEntityNumber()).getProperties().stream().filter(filter)
                    .forEach(property -> props.add(property.getName()));
        }
        // Example: subProps {org: [name, number]} adds org.name and org.number.
        info.getSubProps().forEach((prop, subProps) -> {
            for (String subProp : subProps) {
                props.add(prop + "." + subProp);
            }
        });
        // id goes first when missing; with props [name] the result is id,name.
        if (!props.contains("id")) {
            props.add(0, "id");
        }
        return String.join(",", props);
    }

    public static DynamicObject[] commonQuery(PropertiesQueryInfo info, QFilter[] filters) {
        return commonQuery(info, filters, null);
    }

    public static DynamicObject[] commonQuery(PropertiesQueryInfo info, QFilter[] filters, String orderBy) {
        return new HRBaseServiceHelper(info.getEntityNumber()).query(toQueryProperties(info, DEFAULT_FILTER), filters,
                orderBy);
    }

    public static DynamicObject commonQueryOne(PropertiesQueryInfo info, QFilter[] filters) {
        DynamicObject[] objects = commonQuery(info, filters);
        // Returns null when nothing matches; with several matches, the first in query order is
        // returned.
        return objects.length == 0 ? null : objects[0];
    }
}
