/*
 * Builds a query filter from the filter condition configured on an entity's base-data or
 * bill-reference field, so a query can be narrowed the same way that field's own selector is. The
 * by-name method looks the property up in the entity's cached metadata and delegates to the
 * by-property method. That method reads the field's filter metadata, resolves the referenced
 * entity type and runs the platform filter builder over both.
 */
package kd.sit.sitbp.business.helper.form;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterBuilderParameter;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.RefBillProp;
import kd.bos.orm.query.QFilter;

import org.apache.commons.lang3.ObjectUtils;

public class FormHelper {
    private FormHelper() {
    }

    public static QFilter getF7BdCondQFilterByPropName(String entityName, String propName) {
        IDataEntityProperty property = EntityMetadataCache.getDataEntityType(entityName).getProperties().get(propName);
        return getF7BdCondQFilterByProperty(entityName, property);
    }

    public static QFilter getF7BdCondQFilterByProperty(String entityName, IDataEntityProperty prop) {
        FilterCondition filterCondition = EntityMetadataCache.getBaseDataFieldFilterMeta(entityName, prop.getName());
        // Returns null, not an empty filter, when no condition or an empty condition is
        // configured, so callers must handle null.
        if (ObjectUtils.isEmpty(filterCondition)||ObjectUtils.isEmpty(filterCondition.getFilter())) {
            return null;
        }
        String baseEntityId;
        // The property must be a bill reference or a base-data field; any other property type
        // fails the cast below with ClassCastException.
        if (prop instanceof RefBillProp) {
            baseEntityId = ((RefBillProp) prop).getBillEntityId();
        } else {
            baseEntityId = ((IBasedataField) prop).getBaseEntityId();
        }
        FilterBuilderParameter filterBuilderParameter = new FilterBuilderParameter(EntityMetadataCache.getDataEntityType(baseEntityId),
                filterCondition);
        filterBuilderParameter.setNeedParseBaseDataIds(true);
        FilterBuilder filterBuilder = new FilterBuilder(filterBuilderParameter);
        filterBuilder.buildFilter();
        return filterBuilder.getQFilter();
    }
}
