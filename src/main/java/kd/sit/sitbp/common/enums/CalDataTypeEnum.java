/*
 * Links preset data type ids to formula data types. getEnumById scans all constants, so id 1020
 * gives DataTypeEnum.MONEY.
 */
package kd.sit.sitbp.common.enums;

import kd.hr.hbp.business.service.formula.enums.DataTypeEnum;

/**
 * 计算数据类型：预置数据类型id与公式数据类型的对应
 */
public enum CalDataTypeEnum {

    NUM(1010L, DataTypeEnum.NUM),
    MONEY(1020L, DataTypeEnum.MONEY),
    INT(1030L, DataTypeEnum.INT),
    DATE(1040L, DataTypeEnum.DATE);

    private final Long id;

    private final DataTypeEnum dataType;

    CalDataTypeEnum(Long id, DataTypeEnum dataType) {
        this.id = id;
        this.dataType = dataType;
    }

    public Long getId() {
        return id;
    }

    /**
     * 按数据类型id取公式数据类型，未知id返回null
     */
    public static DataTypeEnum getEnumById(Long dataTypeId) {
        for (CalDataTypeEnum type : values()) {
            // equals is called on the constant's id, so a null argument matches nothing and yields
            // null instead of throwing.
            if (type.id.equals(dataTypeId)) {
                return type.dataType;
            }
        }
        return null;
    }
}
