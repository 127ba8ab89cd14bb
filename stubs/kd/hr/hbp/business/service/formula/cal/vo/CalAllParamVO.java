/*
 * Stand-in for the platform: the parameters of one formula run, per parameter id: the item values
 * and the accumulators.
 */
package kd.hr.hbp.business.service.formula.cal.vo;

import java.util.HashMap;
import java.util.Map;

public class CalAllParamVO {

    private final Map<String, Map<String, Object>> paramIdToParamMap = new HashMap<>();

    private Map<String, Map<String, AddSumVO>> paramIdAddSumMap;

    public Map<String, Map<String, Object>> getParamIdToParamMap() {
        return paramIdToParamMap;
    }

    public Map<String, Map<String, AddSumVO>> getParamIdAddSumMap() {
        return paramIdAddSumMap;
    }

    public void setParamIdAddSumMap(Map<String, Map<String, AddSumVO>> paramIdAddSumMap) {
        this.paramIdAddSumMap = paramIdAddSumMap;
    }
}
