/*
 * Stand-in for the platform: a tree node that is a calculation item, with its unique code and data
 * type.
 */
package kd.hr.hbp.business.service.formula.entity.item;

import kd.hr.hbp.business.service.formula.enums.DataTypeEnum;

public class CalItem extends TreeNodeItem {

    private final String uniCode;

    private final DataTypeEnum dataType;

    public CalItem(String group, String id, String parentId, String name, String uniCode, DataTypeEnum dataType) {
        super(group, id, parentId, name);
        this.uniCode = uniCode;
        this.dataType = dataType;
    }

    public String getUniCode() {
        return uniCode;
    }

    public DataTypeEnum getDataType() {
        return dataType;
    }
}
