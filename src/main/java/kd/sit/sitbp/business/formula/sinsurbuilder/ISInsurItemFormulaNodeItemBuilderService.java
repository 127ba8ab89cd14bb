/*
 * Builds the formula tree for insurance items: a root node made from the parent formula entity,
 * followed by one CalItem for every insurance item record. All records are loaded, sorted by group
 * number and then number. A second query keeps only items for the condition's country, in status C
 * and enabled, and ANDs in every per-node filter; only ids it returns are shown. getItemValue
 * converts a record's calvalue according to a tax item's data type.
 */
package kd.sit.sitbp.business.formula.sinsurbuilder;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.formula.entity.item.CalItem;
import kd.hr.hbp.business.service.formula.entity.item.TreeNodeItem;
import kd.hr.hbp.business.service.formula.enums.DataTypeEnum;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.sit.sitbp.common.SInsurFormulaConditionDTO;
import kd.sdk.sit.sitbp.common.SInsurFormulaEntity;
import kd.sit.sitbp.business.history.BaseDataHisHelper;
import kd.sit.sitbp.common.entity.TaxItemEntity;
import kd.sit.sitbp.common.enums.CalDataTypeEnum;
import kd.sit.sitbp.common.util.datatype.BaseDataConverter;

/**
 * @description: 公式节点构建—社保项目
 */
public class ISInsurItemFormulaNodeItemBuilderService extends ISInsurBaseFormulaNodeItemBuilderService {

    /**
     * The same "II" literal is passed to each CalItem below, so a change here must be made there
     * too.
     */
    @Override
    public String uniCodePrefix() {
        return "II";
    }

    /**
     * Accepts every country, app, category and condition, so this builder always applies.
     */
    public boolean match(Long country, String appId, Long category, Map<String, Object> cond) {
        return true;
    }

    @Override
    public List<TreeNodeItem> rootWithAllNode(SInsurFormulaEntity parentFormulaEntity, List<SInsurFormulaEntity> childSInsurFormulaEntities, Map<String, SInsurFormulaConditionDTO> sInsurFormulaConditionDtoMap) {
        LinkedList<TreeNodeItem> treeNodeItems = new LinkedList<>();
        // The root goes in first so it heads the list; its node number serves as both id and
        // unique code.
        treeNodeItems.add(build(parentFormulaEntity.getNodeNum(), parentFormulaEntity.getNodeNum(), parentFormulaEntity.getParentNode(), parentFormulaEntity.getNodeName()));

        // The country id and per-node filters in this DTO drive the authorization query below.
        SInsurFormulaConditionDTO sInsurFormulaConditionDTO = getSInsurFormulaConditionDTO(sInsurFormulaConditionDtoMap);
        assembleInsuranceItemNode(treeNodeItems, sInsurFormulaConditionDTO);
        return treeNodeItems;
    }

    private void assembleInsuranceItemNode(List<TreeNodeItem> resultList, SInsurFormulaConditionDTO sInsurFormulaConditionDTO) {
        String selectProperties = BaseDataHisHelper.getSelectProperties("sitbs_insuranceitem");
        HRBaseServiceHelper helper = HRBaseServiceHelper.create("sitbs_insuranceitem");
        // A filter on 1 = 1 matches every record, so the full item list is loaded whatever the
        // country or status; authorization only controls visibility.
        QFilter filter = new QFilter("1", "=", 1);
        DynamicObject[] insuranceItemDys = helper.query(selectProperties, filter.toArray(), "group.number asc,number asc");
        // With no items nothing is added, and the list holds only the root node.
        if (insuranceItemDys == null || insuranceItemDys.length == 0) {
            return;
        }

        //标记已经被授权的社保项目
        filter = new QFilter("country", "=", sInsurFormulaConditionDTO.getCountryId());
        filter.and("status", "=", "C");
        filter.and("enable", "=", "1");
        // Each node's filter list is ANDed onto the base filter, and a null list counts as empty,
        // so a node with no filters narrows nothing.
        sInsurFormulaConditionDTO.getNodeNumAndRefQFiltersMap().values().stream()
                .flatMap(qfilters -> Optional.ofNullable(qfilters).orElseGet(Collections::emptyList).stream())
                .forEach(filter::and);
        DynamicObjectCollection authorizedInsuranceItemDys = helper.queryOriginalCollection("id", filter.toArray());
        // If the query returns null the set stays empty, and every item is hidden.
        Set<Long> authorizedItemIds = new HashSet<>(16);
        if (authorizedInsuranceItemDys != null) {
            authorizedItemIds = authorizedInsuranceItemDys.stream().map(authorizedItemDy -> authorizedItemDy.getLong("id")).collect(Collectors.toSet());
        }

        for (DynamicObject insuranceItemDy : insuranceItemDys) {

            String name = insuranceItemDy.getString("name");
            Long pkId = insuranceItemDy.getLong("id");
            String uniCode = uniCodeResolver().uniCode(String.valueOf(pkId));
            // The resolved unique code serves as both the item's id and its code, and its data
            // type comes from the record's datatype id.
            CalItem item = new CalItem("II", uniCode, "II", name, uniCode, CalDataTypeEnum.getEnumById(insuranceItemDy.getLong("datatype.id")));
            // Unauthorized items are hidden rather than dropped, so they stay in the tree.
            item.setShow(authorizedItemIds.contains(pkId));
            resultList.add(item);
        }
    }

    /**
     * Money and number types become BigDecimal, INT becomes Integer and DATE becomes Date; any
     * other type, or a null tax item, yields the string form of calvalue.
     */
    private Object getItemValue(TaxItemEntity taxItemEntity, DynamicObject item) {
        Object itemValue;
        if (taxItemEntity != null) {
            DataTypeEnum dataTypeEnum = CalDataTypeEnum.getEnumById(taxItemEntity.getDatatypeId());
            switch (dataTypeEnum) {
                case MONEY:
                case NUM:
                    itemValue = BaseDataConverter.convert(item.get("calvalue"), BigDecimal.class);
                    break;
                case INT:
                    itemValue = BaseDataConverter.convert(item.get("calvalue"), Integer.class);
                    break;
                case DATE:
                    itemValue = BaseDataConverter.convert(item.get("calvalue"), Date.class);
                    break;
                default:
                    itemValue = BaseDataConverter.toString(item.get("calvalue"));
                    break;
            }
        } else {
            itemValue = BaseDataConverter.toString(item.get("calvalue"));
        }
        return itemValue;
    }
}
