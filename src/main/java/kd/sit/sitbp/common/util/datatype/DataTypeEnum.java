package kd.sit.sitbp.common.util.datatype;

/**
 * 列数据类型
 */
public enum DataTypeEnum {

    /** 日期 */
    DATE,
    /** 数值 */
    BIG_DECIMAL,
    /** 文本 */
    STRING
}
