/*
 * Split algorithm choices for tax items, each exposed as a string code to compare with configured
 * values.
 */
package kd.sit.sitbp.common.enums;

/**
 * 个税项目拆分算法
 */
public enum SplitAlgoEnum {

    /** 不拆分 */
    NONE_SPLIT("0"),
    /** 按来源比例拆分 */
    BY_SRC_PROPORTION("1");

    private final String algoCode;

    SplitAlgoEnum(String algoCode) {
        this.algoCode = algoCode;
    }

    public String getAlgoCode() {
        return algoCode;
    }
}
