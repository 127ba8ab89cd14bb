/*
 * Describes one dimension of a standard and carries its value for one row. The value is an enum
 * string when fieldType is "enum" and a base-data id otherwise. initVal reads the value from a
 * query row, valIsNull and obtainVal read the slot the type selects, and clearVal empties both
 * slots. clone is shallow, so a copy shares the dimension settings and can take its own value.
 */
package kd.sdk.sit.sitbp.common;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 社保标准维度：来源实体、字段、字段类型及维度值（枚举值或基础资料id）
 */
public class StdDimDTO implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 字段类型：枚举
     */
    public static final String FIELD_TYPE_ENUM = "enum";

    private String entityNumber;

    private String field;

    private String fieldType;

    private long stdDimId;

    private String enumVal;

    private Long baseDataId;

    public StdDimDTO() {
    }

    public StdDimDTO(String entityNumber, String field, String fieldType, long stdDimId) {
        this.entityNumber = entityNumber;
        this.field = field;
        this.fieldType = fieldType;
        this.stdDimId = stdDimId;
    }

    public boolean fieldTypeIsEnum() {
        return FIELD_TYPE_ENUM.equals(fieldType);
    }

    /**
     * 从查询行中取本维度字段的值
     */
    public void initVal(DynamicObject row) {
        if (fieldTypeIsEnum()) {
            enumVal = row.getString(field);
        } else {
            // Checks the raw value for null first, so a missing value leaves null rather than
            // whatever getLong would yield.
            baseDataId = row.get(field) == null ? null : row.getLong(field);
        }
    }

    public boolean valIsNull() {
        // Treats id 0 as empty for base data and the empty string as empty for enums, so a row
        // holding id 0 counts as having no value.
        return fieldTypeIsEnum() ? enumVal == null || enumVal.isEmpty() : baseDataId == null || baseDataId == 0L;
    }

    /**
     * The cast is unchecked: callers must ask for String on enum dimensions and Long on all
     * others, or a ClassCastException is thrown at the call site.
     */
    @SuppressWarnings("unchecked")
    public <T> T obtainVal() {
        return fieldTypeIsEnum() ? (T) enumVal : (T) baseDataId;
    }

    public StdDimDTO clearVal() {
        enumVal = null;
        baseDataId = null;
        return this;
    }

    @Override
    public StdDimDTO clone() {
        try {
            return (StdDimDTO) super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public Long getStdDimId() {
        return stdDimId;
    }

    public void setStdDimId(long stdDimId) {
        this.stdDimId = stdDimId;
    }

    public void setEnumVal(String enumVal) {
        this.enumVal = enumVal;
    }

    public void setBaseDataId(long baseDataId) {
        this.baseDataId = baseDataId;
    }
}
