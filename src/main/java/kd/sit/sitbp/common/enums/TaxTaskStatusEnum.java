/*
 * Task states during and after initialization, exposed as string codes.
 */
package kd.sit.sitbp.common.enums;

/**
 * 个税任务状态
 */
public enum TaxTaskStatusEnum {

    INITING("1"),
    INIT_FINISH("2");

    private final String code;

    TaxTaskStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
