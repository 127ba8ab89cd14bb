/*
 * Stand-in for the platform: the data status of a history-model version (the same codes as the
 * application's DataStatusEnum).
 */
package kd.hr.hbp.common.constants.history;

public enum HisModelDataStatusEnum {

    TO_BE_EFFECT("0"),
    EFFECTING("1"),
    EXPIRED("2"),
    DISCARDED("-1"),
    TEMP("-4");

    private final String status;

    HisModelDataStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
