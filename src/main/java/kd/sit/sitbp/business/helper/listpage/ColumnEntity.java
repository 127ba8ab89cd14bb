/*
 * Holds the settings of one list-page column: field key, position, data type, caption, date
 * format, combo flag, scale, length and sort order. ListPageHelper creates an instance for each
 * column it finds in list metadata and reads the sort order back when it builds an order-by
 * string. Instances are mutable beans with no checks on their setters. The numeric getters turn
 * unset values into zero.
 */
package kd.sit.sitbp.business.helper.listpage;

import java.io.Serializable;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sit.sitbp.common.util.datatype.DataTypeEnum;

public class ColumnEntity implements Cloneable, Serializable {
    private static final Log logger = LogFactory.getLog(ColumnEntity.class);
    private static final long serialVersionUID = -7149264524339511658L;
    //序号
    private int seq;
    //列字段key
    private String listFieldKey;
    //列数据类型
    private DataTypeEnum dataType;
    //列字段名
    private String listFieldName;
    //日期格式
    private String displayFormatString;
    //是否下拉列
    private Boolean isComboListColumn;
    //是否基础资料
    private Boolean isBaseData;
    //精度
    private Integer scale;
    //数据长度
    private Integer dataLength;

    /**
     * Sort order text taken from the list column; null means the column adds nothing to the
     * order-by string built by ListPageHelper.
     */
    private String order;
    public ColumnEntity() {

    }

    /**
     * Fields not passed here (combo flag, base-data flag, data length, order) stay null until
     * their setters are called.
     */
    public ColumnEntity(int seq, String listFieldKey, DataTypeEnum dataType, String listFieldName,
                        String displayFormatString, Integer scale) {
        this.seq = seq;
        this.listFieldKey = listFieldKey;
        this.dataType = dataType;
        this.listFieldName = listFieldName;
        this.displayFormatString = displayFormatString;
        this.scale = scale;
    }

    @Override
    public ColumnEntity clone() {
        ColumnEntity columnEntity = null;
        try {
            // Object.clone copies every field by reference into the new instance; because the
            // class implements Cloneable it does not throw CloneNotSupportedException.
            columnEntity = (ColumnEntity) super.clone();
        } catch (CloneNotSupportedException exception) {
            logger.error("ColumnEntity.clone, ", exception);
            // The failure is logged with its stack trace, then rethrown as a localized business
            // exception whose placeholder is filled with the cause's message.
            throw new KDBizException(ResManager.loadKDString("数据克隆异常：{0}", "ColumnEntity_0", "sit-sitbp-business", exception.getMessage()));
        }

        return columnEntity;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getListFieldKey() {
        return listFieldKey;
    }

    public void setListFieldKey(String listFieldKey) {
        this.listFieldKey = listFieldKey;
    }

    public DataTypeEnum getDataType() {
        return dataType;
    }

    public void setDataType(DataTypeEnum dataType) {
        this.dataType = dataType;
    }

    public String getListFieldName() {
        return listFieldName;
    }

    public void setListFieldName(String listFieldName) {
        this.listFieldName = listFieldName;
    }

    public String getDisplayFormatString() {
        return displayFormatString;
    }

    public void setDisplayFormatString(String displayFormatString) {
        this.displayFormatString = displayFormatString;
    }

    /**
     * Returns the raw Boolean, so a column whose flag was never set yields null rather than false.
     */
    public Boolean getComboListColumn() {
        return isComboListColumn;
    }

    public void setComboListColumn(Boolean comboListColumn) {
        isComboListColumn = comboListColumn;
    }

    public Integer getScale() {
        // An unset scale reads as 0; for example, a column built with scale null reports 0 here,
        // while a scale of 2 reports 2.
        return scale == null ? 0 : scale;
    }

    public void setScale(Integer scale) {
        this.scale = scale;
    }

    public Integer getDataLength() {
        // Like the scale getter, an unset data length reads as 0 instead of null.
        return dataLength == null ? 0 : dataLength;
    }

    public void setDataLength(Integer dataLength) {
        this.dataLength = dataLength;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getOrder() {
        return order;
    }
}
