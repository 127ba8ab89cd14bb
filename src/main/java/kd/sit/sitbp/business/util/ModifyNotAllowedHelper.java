/*
 * Detects edits to fields that must not change by loading each submitted record's stored
 * counterpart and comparing the listed fields one by one. The public check derives the entity type
 * and lookup key from the first record and fetches stored rows through the private loader in one
 * query. It then maps every record with a changed protected field to a message naming those
 * fields' display names. Records with no stored counterpart, unknown field names and unsupported
 * property types are passed over.
 */
package kd.sit.sitbp.business.util;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.TextProp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sit.sitbp.common.enums.SInsuranceInfoEnum;
import kd.sit.sitbp.common.util.SITStringUtils;

public class ModifyNotAllowedHelper {
    private ModifyNotAllowedHelper() {
    }

    /**
     * 校验字段不允许修改
     *
     * @param entityDys        界面字段实体数据
     * @param unModifiedFields 不允许修改字段
     * @return 存在被修改字段的数据及其错误信息
     */
    public static Map<DynamicObject, String> checkFieldNotAllowedModify(Collection<DynamicObject> entityDys, List<String> unModifiedFields) {
        if (entityDys == null || entityDys.size() == 0) {
            return new HashMap<>(0);
        }

        // The entity type is taken from the first record, so all records are expected to belong to
        // the same entity.
        String entityNumber = entityDys.iterator().next().getDataEntityType().getName();
        DataEntityPropertyCollection mainProperties = EntityMetadataCache.getDataEntityType(entityNumber).getProperties();
        // An entity with both iscurrentversion and boid is treated as versioned: records are keyed
        // by boid and the loader restricts to current versions; otherwise plain id is used.
        boolean isHisModel = mainProperties.containsKey("iscurrentversion") && mainProperties.containsKey("boid");
        String field = isHisModel ? "boid" : "id";
        List<Long> entityIds = entityDys.stream().map(entityDy -> entityDy.getLong(field)).collect(Collectors.toList());

        Map<Long, DynamicObject> modifyNotAllowedData = getModifyNotAllowedData(entityNumber, entityIds, isHisModel);
        Map<DynamicObject, String> errEntityMap = new HashMap<>(entityDys.size());
        for (DynamicObject entityDy : entityDys) {
            // 根据id查找
            long entityId = entityDy.getLong(field);
            // No stored row means there is nothing to compare against (for example newly created
            // data), so the record is never flagged.
            DynamicObject entityDyInDb = modifyNotAllowedData.get(entityId);
            if (entityDyInDb == null) {
                continue;
            }

            DataEntityPropertyCollection properties = entityDyInDb.getDataEntityType().getProperties();
            // The joiner has no prefix or suffix, so its length stays zero until a changed field
            // is added; the check after the loop relies on that.
            StringJoiner unModifiedFieldSj = new StringJoiner(SInsuranceInfoEnum.COMMON_STOP_SIGN.getErrInfo());
            for (String unModifiedField : unModifiedFields) {
                boolean isInvalid = false;
                // 字段属性
                IDataEntityProperty iDataEntityProperty = properties.get(unModifiedField);
                // Field names not present on the entity are ignored rather than rejected.
                if (iDataEntityProperty == null) {
                    continue;
                }
                LocaleString displayName = iDataEntityProperty.getDisplayName();

                if (iDataEntityProperty instanceof BasedataProp) {
                    // Base data references are compared by their id, not by the referenced object.
                    isInvalid = entityDyInDb.getLong(unModifiedField + ".id") != entityDy.getLong(unModifiedField + ".id");
                } else if (iDataEntityProperty instanceof BigIntProp) {
                    isInvalid = entityDy.getLong(unModifiedField) != entityDyInDb.getLong(unModifiedField);
                } else if (iDataEntityProperty instanceof IntegerProp) {
                    isInvalid = entityDy.getLong(unModifiedField) != entityDyInDb.getLong(unModifiedField);
                } else if (iDataEntityProperty instanceof DecimalProp) {
                    BigDecimal newVal = entityDy.getBigDecimal(unModifiedField);
                    BigDecimal oldVal = entityDyInDb.getBigDecimal(unModifiedField);
                    // Null on exactly one side counts as a change; compareTo ignores scale, so 1.0
                    // and 1.00 are equal.
                    isInvalid = (newVal == null && oldVal != null) || (newVal != null && oldVal == null) || (newVal != null && oldVal != null && newVal.compareTo(oldVal) != 0);
                } else if (iDataEntityProperty instanceof TextProp || iDataEntityProperty instanceof ComboProp) {
                    isInvalid = !SITStringUtils.equals(entityDy.getString(unModifiedField), entityDyInDb.getString(unModifiedField));
                }

                // Any other property type keeps isInvalid false and is never reported.
                if (isInvalid) {
                    unModifiedFieldSj.add(SInsuranceInfoEnum.COMMON_QUOTES.getErrInfo(displayName.getLocaleValue()));
                }
            }

            if (unModifiedFieldSj.length() > 0) {
                errEntityMap.put(entityDy, SInsuranceInfoEnum.COMMON_DATA_MODIFY_NOT_ALLOWED.getErrInfo(unModifiedFieldSj.toString()));
            }
        }

        return errEntityMap;
    }

    /**
     * 加载库中的数据（历史模型按boid取当前版本）
     *
     * @return 以id为键的数据
     */
    private static Map<Long, DynamicObject> getModifyNotAllowedData(String entityNumber, List<Long> entityIds, boolean isHisModel) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityNumber);
        QFilter filter;
        if (isHisModel) {
            // Several versions share a boid, so only the current version is loaded for comparison.
            filter = new QFilter("boid", "in", entityIds);
            filter.and("iscurrentversion", "=", Boolean.TRUE);
        } else {
            filter = new QFilter("id", "in", entityIds);
        }

        DynamicObject[] cfgData = helper.loadDynamicObjectArray(filter.toArray());
        if (cfgData == null) {
            return new HashMap<>(0);
        }

        // Stored rows are keyed by their own id; if ids repeat, the first row is kept instead of
        // throwing.
        return Arrays.stream(cfgData).collect(Collectors.toMap(cfgDy -> cfgDy.getLong("id"), cfgDy -> cfgDy, (oldVal, newVal) -> oldVal));
    }
}
