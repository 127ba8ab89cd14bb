/*
 * Yes or no flag stored as the string codes 1 and 0.
 */
package kd.sit.sitbp.common.enums;

/**
 * 是否
 */
public enum YesOrNoEnum {

    YES("1"),
    NO("0");

    private final String code;

    YesOrNoEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
