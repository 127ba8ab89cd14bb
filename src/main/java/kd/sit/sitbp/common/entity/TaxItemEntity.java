package kd.sit.sitbp.common.entity;

/**
 * 计税项目
 */
public class TaxItemEntity {

    private Long datatypeId;

    public Long getDatatypeId() {
        return datatypeId;
    }
}
