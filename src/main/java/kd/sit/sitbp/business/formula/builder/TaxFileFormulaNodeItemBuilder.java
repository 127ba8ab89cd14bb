/*
 * Builds formula items backed by the tax file entity and its joined entities, and loads their
 * values for each calculation unit. assembleTaxFileNode turns the select fields of the appId +
 * "_taxcalformulaquery" query entity into tree nodes under a root and a "BND" node. genCalItemVO
 * turns field keys into CalItemVOs keyed by unique code. queryCalElements groups items by entity,
 * fetches values through the remote findPropOfTaxFile service and stores a flat "entity.prop" map
 * on each TaxCalUnit under the extra param "TF". resolveParams reads that map, so queryCalElements
 * must run first for the same units.
 */
package kd.sit.sitbp.business.formula.builder;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.mulentities.QuerySelectField;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.hr.hbp.business.service.formula.cal.vo.CalAllParamVO;
import kd.hr.hbp.business.service.formula.cal.vo.CalItemVO;
import kd.hr.hbp.business.service.formula.entity.item.TreeNodeItem;
import kd.sit.sitbp.common.api.TaxCalItemUniCodeResolver;
import kd.sit.sitbp.common.entity.TaxTaskEntity;
import kd.sit.sitbp.common.model.TaxCalContext;
import kd.sit.sitbp.common.model.TaxCalUnit;
import kd.sit.sitbp.common.util.FormulaCalUtils;
import kd.sit.sitbp.common.util.SITMServiceUtils;

/**
 * @Description 个税档案实体字段公式项构建
 */

public class TaxFileFormulaNodeItemBuilder extends EntityFieldFormulaNodeItemBuilder {
    /**
     * Returned by seq for every input.
     */
    private static final int SEQ_NO = 30;
    private static final String UC_PREFIX = "TF";

    /**
     * Maps a prop requested on the "iit_employee" group to a path on the tax file main entity.
     * queryCalElements uses it to ask the tax file query for these paths and to copy their values
     * back under "iit_employee." keys.
     */
    private static final Map<String, String> IIT_EMPLOYEE_TO_FILE_PROPS = ImmutableMap.<String, String>builder()
            .put("id", "employee.id")
            .put("number", "employee.number")
            .put("name", "employee.name")
            .put("taxcrdltype", "taxcrdltype")
            .put("percrenumber", "percrenumber")
            .put("nationality", "employee.nationality")
            .put("birthday", "employee.birthday")
            .put("gender", "employee.gender")
            .put("diploma", "diploma")
            .put("marriagestatus", "employee.marriagestatus")
            .build();

    @Override
    public String uniCodePrefix() {
        return UC_PREFIX;
    }

    @Override
    public int seq(Long country, String appId, Long category, Map<String, Object> cond) {
        return SEQ_NO;
    }

    /**
     * Applies to every country, app and category, since it always returns true.
     */
    @Override
    public boolean match(Long country, String appId, Long category, Map<String, Object> cond) {
        return true;
    }

    /**
     * The root node is built with "TF" as both prefix and code, and "TFBS" as the third argument.
     * The field nodes are then appended after it.
     */
    @Override
    public List<TreeNodeItem> rootWithAllNode(Long country, String appId, Long category, Map<String, Object> cond) {
        List<TreeNodeItem> resultList = new ArrayList<>(16);
        resultList.add(build(UC_PREFIX, UC_PREFIX, "TFBS",
                ResManager.loadKDString("个税档案-TF", "TaxCalFormulaEdit_4", "sit-sitcs-business", new Object[0])));
        assembleTaxFileNode(appId, resultList, country);
        return resultList;
    }

    /**
     * typeMap is shared across the loop and passed to FormulaCalUtils.getCalItemVO. A key with no
     * '.' belongs to appId + "_taxfile". Otherwise it is split at the first '.', so "a.b.c" gives
     * metaTag "a" and fields "b.c". Two keys that resolve to the same unique code overwrite each
     * other in uniqueCodeCalItemMap.
     */
    @Override
    public void genCalItemVO(DynamicObject formulaDynamicObj, Set<String> querySelectField, Map<String, CalItemVO> uniqueCodeCalItemMap, TaxCalContext taxCalContext) {
        Map<String, MainEntityType> typeMap = new HashMap<>(16);
        String appId = taxCalContext.getAppId();
        for (String fieldKey : querySelectField) {
            String metaTag;
            String fields;
            int index = fieldKey.indexOf('.');
            if (index < 0) {
                metaTag = appId + "_taxfile";
                fields = fieldKey;
            } else {
                metaTag = fieldKey.substring(0, index);
                fields = fieldKey.substring(index + 1);
            }
            CalItemVO fileVO = FormulaCalUtils.getCalItemVO(metaTag, fields, typeMap);
            String uniCode = uniCodeResolver().uniCode(fieldKey);
            fileVO.setUniqueCode(uniCode);
            uniqueCodeCalItemMap.put(uniCode, fileVO);
        }
    }

    /**
     * Copies each item's value from the unit's "TF" map into the parameter map registered for
     * paramId, keyed by its unique code. A key absent from the map is stored with a null value.
     */
    @Override
    public void resolveParams(CalAllParamVO paramVO, Set<String> itemKeys, TaxCalContext taxCalContext, TaxTaskEntity taskEntity, Long catId, String paramId, TaxCalUnit taxCalUnit) {
        Map<String, Object> taxFileMap = (Map<String, Object>) taxCalUnit.getExtraParam(UC_PREFIX);
        Map<String, Object> params = paramVO.getParamIdToParamMap().get(paramId);
        for (String fileKey : itemKeys) {
            String uniCode = uniCodeResolver().uniCode(fileKey);
            Object value = taxFileMap.get(fileKey);
            params.put(uniCode, value);
        }
    }

    /**
     * First pass: each item is encoded. If it contains both '$' and '_', it is split at the first
     * '$' into an entity group and a prop. Otherwise it belongs to the main tax file entity. The
     * prop is then decoded.
     */
    @Override
    public void queryCalElements(TaxCalContext taxCalContext, TaxTaskEntity taskEntity, Map<String, TaxCalUnit> calUnitMap, Set<String> items) {
        Map<String, Set<String>> propGroups = Maps.newHashMapWithExpectedSize(8);
        TaxCalItemUniCodeResolver resolver = uniCodeResolver();
        String appId = taxCalContext.getAppId();
        String mainEntity = appId + "_taxfile";
        Map<String, Map<String, String>> calItemFilePropOfUnicode = Maps.newHashMapWithExpectedSize(16);
        for (String item : items) {
            item = resolver.encode(item);
            String group;
            String prop;
            int index = item.indexOf('$');
            if (index >= 0 && item.contains("_")) {
                group = item.substring(0, index);
                prop = item.substring(index + 1);
            } else {
                group = mainEntity;
                prop = item;
            }
            prop = resolver.decode(prop);
            // For props that need base-data conversion, the last ".segment" is dropped, so "a.b"
            // is queried as "a". The original-to-truncated pair is kept so the value can later be
            // stored under the original name.
            if (taxCalContext.calItemUnicodeNeedBaseDataConvert(prop)) {
                String originalProp = prop;
                prop = prop.substring(0, prop.lastIndexOf('.'));
                Map<String, String> map = calItemFilePropOfUnicode.computeIfAbsent(group, k -> Maps.newHashMapWithExpectedSize(16));
                map.put(originalProp, prop);
            }
            Set<String> props = propGroups.computeIfAbsent(group, k -> Sets.newHashSetWithExpectedSize(16));
            props.add(prop);
        }
        // The main entity is always queried with at least "id" and "boid", even when no item
        // targets it.
        Set<String> mainProps = propGroups.computeIfAbsent(mainEntity, k -> Sets.newHashSetWithExpectedSize(8));
        mainProps.add("id");
        mainProps.add("boid");
        // One id per unit per group, taken from the unit's basic ids. Units that share an id
        // collapse in the set.
        Map<String, Set<Long>> idGroups = Maps.newHashMapWithExpectedSize(8);
        for (Map.Entry<String, Set<String>> propEntry : propGroups.entrySet()) {
            Set<Long> ids = Sets.newHashSetWithExpectedSize(calUnitMap.size());
            String key = propEntry.getKey();
            idGroups.put(key, ids);
            for (Map.Entry<String, TaxCalUnit> entry : calUnitMap.entrySet()) {
                ids.add(entry.getValue().getIdFromBasic(key));
            }
        }
        // These paths are added to the same set object that propGroups holds for the main entity,
        // so the service call below sees them.
        Set<String> iitEmployeeProp = propGroups.get("iit_employee");
        if (!CollectionUtils.isEmpty(iitEmployeeProp)) {
            for (String perProp : iitEmployeeProp) {
                String fileProp = IIT_EMPLOYEE_TO_FILE_PROPS.get(perProp);
                if (!StringUtils.isEmpty(fileProp)) {
                    mainProps.add(fileProp);
                }
            }
        }
        // entity->id->prop->value
        Map<String, Map<Long, Map<String, Object>>> result = (Map<String, Map<Long, Map<String, Object>>>) SITMServiceUtils.invokeSITService(appId, appId + "TaxFileApiService", "findPropOfTaxFile", new Object[]{idGroups, propGroups});
        for (Map.Entry<String, TaxCalUnit> entry : calUnitMap.entrySet()) {
            TaxCalUnit calUnit = entry.getValue();
            Map<String, Object> taxFileMap = Maps.newHashMapWithExpectedSize(16);
            // The map is attached before it is filled. Every unit gets a "TF" map, even if the
            // service returns nothing for it.
            calUnit.setExtraParam(UC_PREFIX, taxFileMap);
            for (Map.Entry<String, Map<Long, Map<String, Object>>> mapEntry : result.entrySet()) {
                long id = calUnit.getIdFromBasic(mapEntry.getKey());
                Map<String, Object> map = mapEntry.getValue().get(id);
                // This unit has no row for this entity, so no "entity." keys are written for it.
                if (map == null) {
                    continue;
                }
                for (Map.Entry<String, Object> objectEntry : map.entrySet()) {
                    // Reference values that carry both "id" and "boid" get "id" overwritten with
                    // "boid". This changes the objects inside the service result.
                    if (objectEntry.getValue() instanceof DynamicObject) {
                        DynamicObject rv = (DynamicObject) objectEntry.getValue();
                        DataEntityPropertyCollection properties = rv.getDataEntityType().getProperties();
                        if (properties.containsKey("id") && properties.containsKey("boid")) {
                            rv.set("id", rv.get("boid"));
                        }
                    }
                }
                // Converted items are stored under group + "." + original prop, holding the value
                // of the truncated prop. The raw loop below runs afterwards, so a raw key equal to
                // a converted key wins.
                Map<String, String> calItem = calItemFilePropOfUnicode.get(mapEntry.getKey());
                if (calItem != null) {
                    for (Map.Entry<String, String> stringEntry : calItem.entrySet()) {
                        taxFileMap.put(mapEntry.getKey() + "." + stringEntry.getKey(), map.get(stringEntry.getValue()));
                    }
                }
                for (Map.Entry<String, Object> objectEntry : map.entrySet()) {
                    taxFileMap.put(mapEntry.getKey() + "." + objectEntry.getKey(), objectEntry.getValue());
                }
            }
            // iit_employee props are also answered from the unit's tax file row through
            // IIT_EMPLOYEE_TO_FILE_PROPS. Converted keys are written even when the value is null.
            // Plain keys are written only for non-null values, overriding what the "iit_employee"
            // result put there.
            if (!CollectionUtils.isEmpty(iitEmployeeProp)) {
                Map<Long, Map<String, Object>> mainEntityValues = result.get(mainEntity);
                long fileId = calUnit.getIdFromBasic(mainEntity);
                Map<String, Object> fileMap = mainEntityValues.get(fileId);
                if (fileMap != null) {
                    Map<String, String> calItem = calItemFilePropOfUnicode.get("iit_employee");
                    if (calItem != null) {
                        for (Map.Entry<String, String> stringEntry : calItem.entrySet()) {
                            String fileProp = IIT_EMPLOYEE_TO_FILE_PROPS.get(stringEntry.getValue());
                            if (!StringUtils.isEmpty(fileProp)) {
                                taxFileMap.put("iit_employee." + stringEntry.getKey(), fileMap.get(fileProp));
                            }
                        }
                    }
                    for (String perProp : iitEmployeeProp) {
                        String fileProp = IIT_EMPLOYEE_TO_FILE_PROPS.get(perProp);
                        if (!StringUtils.isEmpty(fileProp)) {
                            Object value = fileMap.get(fileProp);
                            if (value != null) {
                                taxFileMap.put("iit_employee." + perProp, value);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the "BND" node under "TF", then one node per select field of the query entity. Join
     * entities are indexed by name, and types ensures each join entity's group node is added once.
     */
    private void assembleTaxFileNode(String appId, List<TreeNodeItem> treeNodeItems, Long country) {
        treeNodeItems.add(build(UC_PREFIX, "BND", UC_PREFIX,
                ResManager.loadKDString("个税档案基础信息", "TaxCalFormulaEdit_6", "sit-sitbp-business", new Object[0])));
        QueryEntityType taxFileQuery = (QueryEntityType) EntityMetadataCache.getDataEntityType(appId + "_taxcalformulaquery");
        Map<String, MainEntityType> allJoinEntityType = taxFileQuery.getAllJoinEntityType().stream()
                .collect(Collectors.toMap(DynamicObjectType::getName, ele -> ele));
        Set<String> types = Sets.newHashSetWithExpectedSize(allJoinEntityType.size());
        MainEntityType mainEntityType = taxFileQuery.getMainEntityType();
        String mainEntityTypeName = mainEntityType.getName();
        List<QuerySelectField> selectFields = taxFileQuery.getSelectFields();
        for (QuerySelectField selectField : selectFields) {
            String name = selectField.getDisplayName();
            String alias = selectField.getAlias();
            MainEntityType entityType = null;
            int index = alias.indexOf('.');
            // When the alias prefix names the main entity, the prefix is removed. Otherwise the
            // prefix is looked up among the join entities. An alias with no '.', a leading '.', or
            // an unknown prefix leaves entityType null and is treated as a main-entity field with
            // the alias unchanged.
            if (index > 0) {
                String aliasType = alias.substring(0, index);
                if (aliasType.equals(mainEntityTypeName)) {
                    alias = alias.substring(index + 1);
                } else {
                    entityType = allJoinEntityType.get(aliasType);
                }
            }
            if (entityType == null) {
                // Main-entity fields go under "BND". The unique code is built from mainName + "."
                // + alias, so "main.x" and a bare "x" both give the code of "main.x".
                String uniCode = uniCodeResolver().uniCode(mainEntityTypeName + "." + alias);
                treeNodeItems.add(build(UC_PREFIX, uniCode, "BND", name, uniCode,
                        FormulaCalUtils.getCalDataType(mainEntityTypeName, alias, country, appId)));
            } else {
                // For join fields, the unique code comes from the full alias, prefix included. The
                // prefix is then stripped, so the data type is looked up by the field name on the
                // join entity.
                String uniCode = uniCodeResolver().uniCode(alias);
                String parentCode = uniCodeResolver().uniCode(entityType.getName());
                if (types.add(parentCode)) {
                    treeNodeItems.add(build(UC_PREFIX, parentCode, UC_PREFIX, entityType.getDisplayName().getLocaleValue()));
                }
                alias = alias.substring(index + 1);
                treeNodeItems.add(build(UC_PREFIX, uniCode, parentCode, name, uniCode,
                        FormulaCalUtils.getCalDataType(entityType.getName(), alias, country, appId)));
            }
        }
    }
}
