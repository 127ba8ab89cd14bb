/*
 * Task type codes for comparison with TaxTaskEntity's taxTaskType string; only one type exists.
 */
package kd.sit.sitbp.common.enums;

/**
 * 计税任务类型
 */
public enum TaxTaskTypeEnum {

    /** 本地算税简易流程 */
    LOCAL_CAL_SIMPE_2("2");

    private final String code;

    TaxTaskTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
