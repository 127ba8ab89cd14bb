/*
 * Pairs item calculation type ids with entry direction codes. fromTaxById calls equals on the
 * constant's id, so a null id returns false and 1010 returns true.
 */
package kd.sit.sitbp.common.enums;

/**
 * 算税类型：id 为个税项目的算税类型，code 为分录的数据方向
 */
public enum CalTaxTypeEnum {

    /** 取自个税反馈 */
    FROM_TAX(1010L, "1"),
    /** 不反馈 */
    NOFEEDBACK(1020L, "0");

    private final Long id;

    private final String code;

    CalTaxTypeEnum(Long id, String code) {
        this.id = id;
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * 个税项目的算税类型是否取自个税
     */
    public static boolean fromTaxById(Long calTaxTypeId) {
        return FROM_TAX.id.equals(calTaxTypeId);
    }
}
