/*
 * Failure kinds for tax calculation; of pairs a kind with a message for TaxCalUnit.fail.
 */
package kd.sit.sitbp.common.enums;

import kd.sdk.sit.sitbp.common.Pair;

/**
 * 算税失败类型
 */
public enum CalFailTypeEnum {

    /** 累加器未按期间顺序计算 */
    ACCUMULATOR_ORDER_FAIL;

    /**
     * 本类型的失败信息
     */
    public Pair<CalFailTypeEnum, String> of(String msg) {
        return new Pair<>(this, msg);
    }
}
