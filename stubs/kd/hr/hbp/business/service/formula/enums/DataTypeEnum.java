/*
 * Stand-in for the platform: the data types of the HR formula engine.
 */
package kd.hr.hbp.business.service.formula.enums;

public enum DataTypeEnum {

    NUM, MONEY, INT, DATE;

    /** The type of the given name, in any case, or null. */
    public static DataTypeEnum getDataType(String dataType) {
        for (DataTypeEnum type : values()) {
            if (type.name().equalsIgnoreCase(dataType)) {
                return type;
            }
        }
        return null;
    }
}
