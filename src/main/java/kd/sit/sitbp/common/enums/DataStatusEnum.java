/*
 * Status codes for history model records, as strings; draft, invalid and deleted use negative
 * codes.
 */
package kd.sit.sitbp.common.enums;

/**
 * 历史模型数据状态，编码与历史版本的 datastatus 一致
 */
public enum DataStatusEnum {

    DRAFT("-3"),
    TO_EFFECT("0"),
    EFFECTING("1"),
    EXPIRED("2"),
    INVALID("-1"),
    DELETE("-2");

    private final String code;

    DataStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
