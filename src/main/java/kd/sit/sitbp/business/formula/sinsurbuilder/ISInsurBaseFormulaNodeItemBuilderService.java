/*
 * Base for social insurance formula builders. It turns a parent formula entity and its child
 * entities into editor tree nodes, and turns the item codes a formula uses into numeric CalItemVO
 * entries keyed by unique code. Unique codes come from uniCode and uniCodePrefix of the
 * implemented resolver interface, and uniCodeResolver returns the builder itself.
 */
package kd.sit.sitbp.business.formula.sinsurbuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.service.formula.cal.vo.CalItemVO;
import kd.hr.hbp.business.service.formula.entity.item.TreeNodeItem;
import kd.hr.hbp.business.service.formula.enums.DataTypeEnum;
import kd.sdk.sit.hcsi.common.BaseCalParam;
import kd.sdk.sit.sitbp.business.internal.spi.ISInsurCalItemUniCodeResolverService;
import kd.sdk.sit.sitbp.common.SInsurFormulaConditionDTO;
import kd.sdk.sit.sitbp.common.SInsurFormulaEntity;

/**
 * @description: 社保公式节点构建基类，同时是本业务标识的计算项唯一编码解析器
 */
public abstract class ISInsurBaseFormulaNodeItemBuilderService implements ISInsurCalItemUniCodeResolverService {

    /**
     * 根节点及其下配置的子节点，子节点以其唯一编码为id
     */
    public List<TreeNodeItem> rootWithAllNode(SInsurFormulaEntity parentFormulaEntity, List<SInsurFormulaEntity> childSInsurFormulaEntities, Map<String, SInsurFormulaConditionDTO> sInsurFormulaConditionDtoMap) {
        // The capacity is one node per child plus the root.
        List<TreeNodeItem> treeNodeItems = new ArrayList<>(childSInsurFormulaEntities.size() + 1);
        // The parent's node number is the group of every node and also the root's own id.
        String group = parentFormulaEntity.getNodeNum();
        // The root keeps the parent id stored on the parent entity.
        treeNodeItems.add(build(group, group, parentFormulaEntity.getParentNode(), parentFormulaEntity.getNodeName()));
        for (SInsurFormulaEntity child : childSInsurFormulaEntities) {
            // Children use uniCode of their node number as id, which is the same mapping
            // genCalItemVO applies to item codes.
            treeNodeItems.add(build(group, uniCode(child.getNodeNum()), child.getParentNode(), child.getNodeName()));
        }
        return treeNodeItems;
    }

    /**
     * 每个编码一个数值型计算项，名称取参数中的项目名称
     */
    @Override
    public void genCalItemVO(DynamicObject formulaDynamicObj, Set<String> codes, Map<String, CalItemVO> uniqueCodeCalItemMap, BaseCalParam param) {
        for (String code : codes) {
            // The VO id and unique code are both the prefixed code, so they match the map key.
            String uniCode = uniCode(code);
            CalItemVO itemVO = new CalItemVO();
            itemVO.setId(uniCode);
            itemVO.setUniqueCode(uniCode);
            // The name is looked up in the parameter's item name map by the raw code, not by the
            // unique code.
            itemVO.setName(param.getItemNameMap().get(code));
            // Every item is numeric, whatever the code.
            itemVO.setDataType(DataTypeEnum.NUM);
            // A code whose unique code is already in the map replaces that entry.
            uniqueCodeCalItemMap.put(uniCode, itemVO);
        }
    }

    public ISInsurCalItemUniCodeResolverService uniCodeResolver() {
        return this;
    }

    /**
     * 本业务标识的节点条件
     */
    public SInsurFormulaConditionDTO getSInsurFormulaConditionDTO(Map<String, SInsurFormulaConditionDTO> sInsurFormulaConditionDtoMap) {
        // The condition map is keyed by unique-code prefix, so each builder picks out its own
        // entry.
        return sInsurFormulaConditionDtoMap.get(uniCodePrefix());
    }

    /**
     * Plain tree node with no unique code or data type, used here for the root and for every
     * child.
     */
    public TreeNodeItem build(String group, String id, String parentId, String name) {
        return new TreeNodeItem(group, id, parentId, name);
    }
}
