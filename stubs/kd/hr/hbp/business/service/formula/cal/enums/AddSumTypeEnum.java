/*
 * Stand-in for the platform: how the formula engine adds up an accumulator.
 */
package kd.hr.hbp.business.service.formula.cal.enums;

public enum AddSumTypeEnum {

    /** Each member item adds to the sum as soon as it is calculated. */
    ITEM_UPDATE_SUM,

    /** The members are added after the whole calculation. */
    AFTER_CAL_SUM,

    /** The sum is updated where the formula uses it. */
    USE_SUM_UPDATE
}
