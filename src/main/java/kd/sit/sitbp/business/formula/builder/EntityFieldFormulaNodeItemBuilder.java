package kd.sit.sitbp.business.formula.builder;

/**
 * 实体字段公式节点构建基类：计算项是实体上的字段
 */
public abstract class EntityFieldFormulaNodeItemBuilder extends BaseFormulaNodeItemBuilder {
}
