/*
 * Stand-in for the platform: a calculation item handed to the formula engine.
 */
package kd.hr.hbp.business.service.formula.cal.vo;

import java.math.RoundingMode;

import kd.hr.hbp.business.service.formula.enums.DataTypeEnum;

/**
 * A mutable calculation item; id and uniqueCode can be set but have no getters.
 */
public class CalItemVO {

    private String id;

    private String name;

    private String uniqueCode;

    private DataTypeEnum dataType;

    private int dataLength;

    private int scale;

    private RoundingMode roundingMode;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    public DataTypeEnum getDataType() {
        return dataType;
    }

    public void setDataType(DataTypeEnum dataType) {
        this.dataType = dataType;
    }

    public int getDataLength() {
        return dataLength;
    }

    public void setDataLength(int dataLength) {
        this.dataLength = dataLength;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public RoundingMode getRoundingMode() {
        return roundingMode;
    }

    public void setRoundingMode(RoundingMode roundingMode) {
        this.roundingMode = roundingMode;
    }
}
