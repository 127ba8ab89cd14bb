/*
 * Bundles a country id with lists of query filters keyed by node number, both fixed at
 * construction. The map is stored and returned as the same instance, so its contents can still
 * change through it.
 */
package kd.sdk.sit.sitbp.common;

import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

/**
 * 社保公式节点条件：国家及各节点的引用过滤条件
 */
public class SInsurFormulaConditionDTO {

    private final Long countryId;

    private final Map<String, List<QFilter>> nodeNumAndRefQFiltersMap;

    public SInsurFormulaConditionDTO(Long countryId, Map<String, List<QFilter>> nodeNumAndRefQFiltersMap) {
        this.countryId = countryId;
        this.nodeNumAndRefQFiltersMap = nodeNumAndRefQFiltersMap;
    }

    public Long getCountryId() {
        return countryId;
    }

    public Map<String, List<QFilter>> getNodeNumAndRefQFiltersMap() {
        return nodeNumAndRefQFiltersMap;
    }
}
