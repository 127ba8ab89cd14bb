/*
 * Resolves a field path against entity metadata and turns the field into a formula calculation
 * item holding a display name and a calculation data type. getProperty walks a dotted path one
 * segment at a time through base-data reference fields. It caches each entity's MainEntityType in
 * the map the caller passes, so later lookups with the same map reuse the metadata. getDataType
 * maps decimal properties to NUM, integer and bigint properties to INT, and date properties to
 * DATE. Any other property, including an unresolved one, becomes STRING.
 */
package kd.sit.sitbp.common.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IntegerProp;
import kd.hr.hbp.business.service.formula.cal.vo.CalItemVO;
import kd.hr.hbp.business.service.formula.enums.DataTypeEnum;

/**
 * 公式计算工具：实体字段对应的计算项
 */
public class FormulaCalUtils {

    private FormulaCalUtils() {
    }

    /**
     * 实体字段的计算项，fieldPath 可经引用字段取下级字段（如 employee.name）；名称取字段显示名
     */
    public static CalItemVO getCalItemVO(String entity, String fieldPath, Map<String, MainEntityType> typeCache) {
        IDataEntityProperty property = getProperty(entity, fieldPath, typeCache);
        CalItemVO itemVO = new CalItemVO();
        // When the path cannot be resolved, the raw path becomes the name and the type falls back
        // to STRING.
        itemVO.setName(property == null ? fieldPath : property.getDisplayName().getLocaleValue());
        itemVO.setDataType(getDataType(property));
        return itemVO;
    }

    /**
     * 实体字段的计算数据类型
     */
    public static DataTypeEnum getCalDataType(String entity, String fieldPath, Long country, String appId) {
        // Builds a fresh small cache for each call; country and appId take no part in the lookup.
        return getDataType(getProperty(entity, fieldPath, new HashMap<>(4)));
    }

    private static IDataEntityProperty getProperty(String entity, String fieldPath,
                                                   Map<String, MainEntityType> typeCache) {
        // computeIfAbsent loads metadata only once per entity name for a given cache map.
        MainEntityType type = typeCache.computeIfAbsent(entity, EntityMetadataCache::getDataEntityType);
        int index = fieldPath.indexOf('.');
        if (index < 0) {
            // With no dot, the field is looked up directly on this entity.
            return type.getProperty(fieldPath);
        }
        IDataEntityProperty refProperty = type.getProperty(fieldPath.substring(0, index));
        // Only base-data references can be followed; any other property, or a missing one
        // (instanceof is false for null), ends the walk with null.
        if (!(refProperty instanceof BasedataProp)) {
            return null;
        }
        // Recurses into the referenced entity with the rest of the path. For example,
        // employee.name looks up employee here and then name on its base entity; a path such as
        // a.b.c recurses once per dot.
        return getProperty(((BasedataProp) refProperty).getBaseEntityId(), fieldPath.substring(index + 1), typeCache);
    }

    /**
     * A null property fails every instanceof check and ends as STRING.
     */
    private static DataTypeEnum getDataType(IDataEntityProperty property) {
        if (property instanceof DecimalProp) {
            return DataTypeEnum.NUM;
        }
        if (property instanceof IntegerProp || property instanceof BigIntProp) {
            return DataTypeEnum.INT;
        }
        if (property instanceof DateProp) {
            return DataTypeEnum.DATE;
        }
        return DataTypeEnum.STRING;
    }
}
