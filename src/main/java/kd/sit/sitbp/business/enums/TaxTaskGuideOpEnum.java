/*
 * Operation type of a guide step record, where code 1 means executed and code 0 revoked.
 */
package kd.sit.sitbp.business.enums;

/**
 * 计税任务引导环节操作类型，记录在环节操作记录的 optype 上
 */
public enum TaxTaskGuideOpEnum {

    /** 执行 */
    YES("1"),
    /** 撤销 */
    NO("0");

    private final String code;

    TaxTaskGuideOpEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * 操作记录是否为已执行
     */
    public static boolean isYes(String optype) {
        // Calling equals on the constant makes a null optype return false instead of throwing.
        return YES.code.equals(optype);
    }
}
