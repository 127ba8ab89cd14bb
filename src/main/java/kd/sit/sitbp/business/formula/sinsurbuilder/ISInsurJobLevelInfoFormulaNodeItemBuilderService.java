/*
 * Gives the job-level formula node builder the unique-code prefix JL and a match that accepts
 * every input.
 */
package kd.sit.sitbp.business.formula.sinsurbuilder;

import java.util.Map;

public class ISInsurJobLevelInfoFormulaNodeItemBuilderService extends ISInsurBaseFormulaNodeItemBuilderService {
    @Override
    public String uniCodePrefix() {
        return "JL";
    }

    public boolean match(Long country, String appId, Long category, Map<String, Object> cond) {
        return true;
    }
}
