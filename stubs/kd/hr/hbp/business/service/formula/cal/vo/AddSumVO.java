/*
 * Stand-in for the platform: an accumulator handed to the formula engine with its value so far.
 */
package kd.hr.hbp.business.service.formula.cal.vo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;
import java.util.Set;

import kd.hr.hbp.business.service.formula.cal.enums.AddSumTypeEnum;

/**
 * Carries an accumulator's settings for the formula engine; only originalValue has a getter, and
 * the other fields have setters only.
 */
public class AddSumVO {

    private String addSumId;

    private String uniqueCode;

    private AddSumTypeEnum addSumType;

    private BigDecimal originalValue;

    private Set<String> addSumItemUniqueCodeSet;

    private int scale;

    private RoundingMode roundingMode;

    private Map<String, Boolean> itemIsAddMap;

    private Map<String, BigDecimal> itemProportionMap;

    public void setAddSumId(String addSumId) {
        this.addSumId = addSumId;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    public void setAddSumType(AddSumTypeEnum addSumType) {
        this.addSumType = addSumType;
    }

    public BigDecimal getOriginalValue() {
        return originalValue;
    }

    public void setOriginalValue(BigDecimal originalValue) {
        this.originalValue = originalValue;
    }

    public void setAddSumItemUniqueCodeSet(Set<String> addSumItemUniqueCodeSet) {
        this.addSumItemUniqueCodeSet = addSumItemUniqueCodeSet;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public void setRoundingMode(RoundingMode roundingMode) {
        this.roundingMode = roundingMode;
    }

    public void setItemIsAddMap(Map<String, Boolean> itemIsAddMap) {
        this.itemIsAddMap = itemIsAddMap;
    }

    public void setItemProportionMap(Map<String, BigDecimal> itemProportionMap) {
        this.itemProportionMap = itemProportionMap;
    }
}
