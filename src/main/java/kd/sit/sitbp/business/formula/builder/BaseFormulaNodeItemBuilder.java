/*
 * Base for tax formula builders. Each subclass decides from country, app id, tax category and a
 * condition map whether it applies and where its nodes sort. It supplies the node tree shown in
 * the formula editor. At tax time it builds calculation item VOs keyed by unique code, queries
 * values for the calculation units and puts them into the calculation parameters. The class is
 * also its own unique-code resolver, and the two build overloads make the plain and calculable
 * nodes that rootWithAllNode implementations return.
 */
package kd.sit.sitbp.business.formula.builder;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.service.formula.cal.vo.CalAllParamVO;
import kd.hr.hbp.business.service.formula.cal.vo.CalItemVO;
import kd.hr.hbp.business.service.formula.entity.item.CalItem;
import kd.hr.hbp.business.service.formula.entity.item.TreeNodeItem;
import kd.hr.hbp.business.service.formula.enums.DataTypeEnum;
import kd.sit.sitbp.common.api.TaxCalItemUniCodeResolver;
import kd.sit.sitbp.common.entity.TaxTaskEntity;
import kd.sit.sitbp.common.model.TaxCalContext;
import kd.sit.sitbp.common.model.TaxCalUnit;

/**
 * 个税公式节点构建基类：公式编辑器的节点树，算税时的计算项、取数与参数，同时是本前缀计算项的唯一编码解析器
 */
public abstract class BaseFormulaNodeItemBuilder implements TaxCalItemUniCodeResolver {

    /**
     * 节点树中的顺序
     */
    public abstract int seq(Long country, String appId, Long category, Map<String, Object> cond);

    /**
     * 是否适用于该国家、应用与个税分类
     */
    public abstract boolean match(Long country, String appId, Long category, Map<String, Object> cond);

    /**
     * 根节点及其下所有节点
     */
    public abstract List<TreeNodeItem> rootWithAllNode(Long country, String appId, Long category,
                                                       Map<String, Object> cond);

    /**
     * 为公式用到的计算项装配VO，以唯一编码为键
     */
    public abstract void genCalItemVO(DynamicObject formulaDynamicObj, Set<String> itemKeys,
                                      Map<String, CalItemVO> uniqueCodeCalItemMap, TaxCalContext taxCalContext);

    /**
     * 把算税单元的取数放入参数
     */
    public abstract void resolveParams(CalAllParamVO paramVO, Set<String> itemKeys, TaxCalContext taxCalContext,
                                       TaxTaskEntity taskEntity, Long catId, String paramId, TaxCalUnit taxCalUnit);

    /**
     * 为算税单元取数
     */
    public abstract void queryCalElements(TaxCalContext taxCalContext, TaxTaskEntity taskEntity,
                                          Map<String, TaxCalUnit> calUnitMap, Set<String> items);

    /**
     * Returns the builder itself, so callers get the unique-code logic of the concrete subclass
     * through the resolver interface.
     */
    public TaxCalItemUniCodeResolver uniCodeResolver() {
        return this;
    }

    /**
     * Plain tree node with no unique code or data type, for levels of the tree that formulas do
     * not reference as values.
     */
    public TreeNodeItem build(String group, String id, String parentId, String name) {
        return new TreeNodeItem(group, id, parentId, name);
    }

    /**
     * Node that formulas can reference: a CalItem carrying the unique code and data type. It is
     * returned as TreeNodeItem so that both overloads can fill the same list.
     */
    public TreeNodeItem build(String group, String id, String parentId, String name, String uniCode,
                              DataTypeEnum dataType) {
        return new CalItem(group, id, parentId, name, uniCode, dataType);
    }
}
