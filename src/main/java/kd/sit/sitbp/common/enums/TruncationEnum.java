/*
 * Rounding rules, each a code with a scale and a RoundingMode; getBigDecimalValue picks the rule
 * by code and rescales. For 12.345, code 1 gives 12.35, code 5 gives 12.4 and code 9 gives 12.
 */
package kd.sit.sitbp.common.enums;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 取舍方式：保留位数与进位规则
 */
public enum TruncationEnum {

    HALF_UP_TO_CENT("1", 2, RoundingMode.HALF_UP), // 四舍五入到分
    HALF_UP_TO_JIAO("2", 1, RoundingMode.HALF_UP), // 四舍五入到角
    HALF_UP_TO_YUAN("3", 0, RoundingMode.HALF_UP), // 四舍五入到元
    UP_TO_CENT("4", 2, RoundingMode.UP), // 见厘进分
    UP_TO_JIAO("5", 1, RoundingMode.UP), // 见分进角
    UP_TO_YUAN("6", 0, RoundingMode.UP), // 见角进元
    DOWN_TO_CENT("7", 2, RoundingMode.DOWN), // 舍厘取分
    DOWN_TO_JIAO("8", 1, RoundingMode.DOWN), // 舍分取角
    DOWN_TO_YUAN("9", 0, RoundingMode.DOWN); // 舍角取元

    private final String code;

    private final int scale;

    private final RoundingMode roundingMode;

    TruncationEnum(String code, int scale, RoundingMode roundingMode) {
        this.code = code;
        this.scale = scale;
        this.roundingMode = roundingMode;
    }

    public String getCode() {
        return code;
    }

    /**
     * 按取舍方式编码计算，编码不存在时原值返回
     */
    public static BigDecimal getBigDecimalValue(BigDecimal value, String roundType) {
        if (value == null) {
            return null;
        }
        for (TruncationEnum truncation : values()) {
            // equals is called on the constant's code, so a null roundType matches nothing and the
            // value comes back unchanged.
            if (truncation.code.equals(roundType)) {
                // For negatives, UP moves away from zero and DOWN toward it: -1.211 becomes -1.22
                // with code 4 and -1.21 with code 7.
                return value.setScale(truncation.scale, truncation.roundingMode);
            }
        }
        return value;
    }
}
