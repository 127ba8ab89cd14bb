/*
 * Serializable configuration of a tax item: split algorithm code, tax calculation type id and data
 * type id, each null until set. CalTaxTypeEnum.fromTaxById can test the type id, and
 * CalDataTypeEnum.getEnumById can resolve the data type id.
 */
package kd.sit.sitbp.common.entity;

import java.io.Serializable;

/**
 * 个税项目配置
 */
public class TaxItemEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 拆分算法编码 */
    private String splitAlgo;

    /** 算税类型 */
    private Long caltaxtypeId;

    /** 数据类型 */
    private Long datatypeId;

    public String getSplitAlgo() {
        return splitAlgo;
    }

    public void setSplitAlgo(String splitAlgo) {
        this.splitAlgo = splitAlgo;
    }

    public Long getCaltaxtypeId() {
        return caltaxtypeId;
    }

    public void setCaltaxtypeId(Long caltaxtypeId) {
        this.caltaxtypeId = caltaxtypeId;
    }

    public Long getDatatypeId() {
        return datatypeId;
    }

    public void setDatatypeId(Long datatypeId) {
        this.datatypeId = datatypeId;
    }
}
