/*
 * Result states exposed as string codes, meant to be compared with equals rather than by ordinal.
 */
package kd.sit.sitbp.common.enums;

/**
 * 返回结果状态
 */
public enum ResultStatusEnum {

    SUCCESS("1"),
    FAIL("0"),
    WARN("2");

    private final String code;

    ResultStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
