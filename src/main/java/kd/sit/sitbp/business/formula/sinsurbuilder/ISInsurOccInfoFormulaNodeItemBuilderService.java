/*
 * Gives this formula node builder the unique-code prefix OC and a match that accepts every
 * country, app, category and condition.
 */
package kd.sit.sitbp.business.formula.sinsurbuilder;

import java.util.Map;

public class ISInsurOccInfoFormulaNodeItemBuilderService extends ISInsurBaseFormulaNodeItemBuilderService {
    @Override
    public String uniCodePrefix() {
        return "OC";
    }

    public boolean match(Long country, String appId, Long category, Map<String, Object> cond) {
        return true;
    }
}
