/*
 * Carries the precision settings for one insurance item: the item id, the number of decimal places
 * and a rounding code. All three are boxed, so each is null until set. The class is Serializable
 * with a fixed serialVersionUID.
 */
package kd.sdk.sit.hcsi.common;

import java.io.Serializable;

/**
 * 社保项目的精度设置：小数位数与舍入方式
 */
public class InsuredStandard implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long insuranceItemId;

    private Integer scale;

    private Integer dataRound;

    public Long getInsuranceItemId() {
        return insuranceItemId;
    }

    public void setInsuranceItemId(Long insuranceItemId) {
        this.insuranceItemId = insuranceItemId;
    }

    public Integer getScale() {
        return scale;
    }

    public void setScale(Integer scale) {
        this.scale = scale;
    }

    public Integer getDataRound() {
        return dataRound;
    }

    public void setDataRound(Integer dataRound) {
        this.dataRound = dataRound;
    }
}
