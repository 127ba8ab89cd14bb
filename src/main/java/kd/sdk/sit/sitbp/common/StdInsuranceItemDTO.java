/*
 * Holds one insurance item of a standard row, with its precision and its value. Depending on
 * itemValType, the value is either a number or a rounding-type string. initVal parses raw text
 * into the matching slot and needs scale and dataRound set first. clearVal empties both slots, and
 * the shallow clone lets one template be copied for each row before its value is filled.
 */
package kd.sdk.sit.sitbp.common;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 社保标准项目：项目信息、精度、值（金额/比例或取舍方式）及错误信息
 */
public class StdInsuranceItemDTO implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 值类型：取舍方式，与维度无关
     */
    public static final String VAL_TYPE_ROUND = "roundtype";

    private long insuranceItemId;

    private String insuranceItemName;

    private long insurTypeId;

    private long insurPropId;

    private String itemValType;

    private int scale;

    private int dataRound;

    private BigDecimal value;

    private String roundType;

    private String errMsg;

    public boolean valueTypeIsRoundType() {
        return VAL_TYPE_ROUND.equals(itemValType);
    }

    /**
     * 按值类型解析标准行上的值，数值按项目精度取舍
     */
    public void initVal(String raw) {
        // A round-type item keeps the raw string as it is, even when null or blank. Other types
        // ignore null or blank text and keep any earlier value.
        if (valueTypeIsRoundType()) {
            roundType = raw;
        } else if (raw != null && !raw.trim().isEmpty()) {
            // RoundingMode.valueOf(int) accepts only the BigDecimal rounding constants 0 to 7 and
            // throws IllegalArgumentException for any other dataRound. Non-numeric text throws
            // NumberFormatException. For example, with scale 2 and dataRound 4 (ROUND_HALF_UP), "
            // 12.345 " becomes 12.35.
            value = new BigDecimal(raw.trim()).setScale(scale, RoundingMode.valueOf(dataRound));
        }
    }

    public StdInsuranceItemDTO clearVal() {
        value = null;
        roundType = null;
        return this;
    }

    @Override
    public StdInsuranceItemDTO clone() {
        try {
            return (StdInsuranceItemDTO) super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public Long getInsuranceItemId() {
        return insuranceItemId;
    }

    public void setInsuranceItemId(long insuranceItemId) {
        this.insuranceItemId = insuranceItemId;
    }

    public String getInsuranceItemName() {
        return insuranceItemName;
    }

    public void setInsuranceItemName(String insuranceItemName) {
        this.insuranceItemName = insuranceItemName;
    }

    public long getInsurTypeId() {
        return insurTypeId;
    }

    public void setInsurTypeId(long insurTypeId) {
        this.insurTypeId = insurTypeId;
    }

    public long getInsurPropId() {
        return insurPropId;
    }

    public void setInsurPropId(long insurPropId) {
        this.insurPropId = insurPropId;
    }

    public String getItemValType() {
        return itemValType;
    }

    public void setItemValType(String itemValType) {
        this.itemValType = itemValType;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public int getDataRound() {
        return dataRound;
    }

    public void setDataRound(int dataRound) {
        this.dataRound = dataRound;
    }

    public BigDecimal getValue() {
        return value;
    }

    public String getRoundType() {
        return roundType;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
