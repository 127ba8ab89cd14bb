/*
 * Holds the parts of one base-calculation formula: dependent calculation-item codes grouped by
 * business key, calculation-item VOs by unique code, the executable expression, the formula VO and
 * its functions. The dependency map is created lazily and callers fill it through the map returned
 * to them. The other parts are plain get/set pairs that stay null until set.
 */
package kd.sdk.sit.hcsi.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.hr.hbp.business.service.formula.cal.vo.CalItemVO;
import kd.hr.hbp.business.service.formula.cal.vo.FormulaVO;
import kd.hr.hbp.business.service.formula.cal.vo.FunctionVO;

/**
 * 基数计算公式：依赖的计算项、计算项VO、表达式及函数
 */
public class BaseCalFormulaEntity {

    /**
     * 业务标识-计算项编码
     */
    private Map<String, Set<String>> dependentMap;

    private Map<String, CalItemVO> uniqueCodeCalItemMap;

    private String executeExp;

    private FormulaVO calFormula;

    private List<FunctionVO> functionVOList;

    /**
     * Creates the map only on the first call, so initialCapacity takes effect only then. Later
     * calls return the same instance. The map has no getter or setter, so this method is the only
     * way to reach it.
     */
    public Map<String, Set<String>> computeDependentMapIfAbsent(int initialCapacity) {
        if (dependentMap == null) {
            dependentMap = new HashMap<>(initialCapacity);
        }
        return dependentMap;
    }

    public Map<String, CalItemVO> getUniqueCodeCalItemMap() {
        return uniqueCodeCalItemMap;
    }

    public void setUniqueCodeCalItemMap(Map<String, CalItemVO> uniqueCodeCalItemMap) {
        this.uniqueCodeCalItemMap = uniqueCodeCalItemMap;
    }

    public String getExecuteExp() {
        return executeExp;
    }

    public void setExecuteExp(String executeExp) {
        this.executeExp = executeExp;
    }

    public FormulaVO getCalFormula() {
        return calFormula;
    }

    public void setCalFormula(FormulaVO calFormula) {
        this.calFormula = calFormula;
    }

    public List<FunctionVO> getFunctionVOList() {
        return functionVOList;
    }

    public void setFunctionVOList(List<FunctionVO> functionVOList) {
        this.functionVOList = functionVOList;
    }
}
