/*
 * Business status of a tax data record, with string codes in step order; getStatusEnum works it
 * out from the record's import and export operation records.
 */
package kd.sit.sitbp.business.enums;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 个税数据业务状态，编码按环节先后递增，可按大小过滤
 */
public enum TaxDataBizStatusEnum {

    /** 新建 */
    NEW("1"),
    /** 已锁定 */
    LOCK("2"),
    /** 已申报（已导出申报表） */
    DECLARE("3"),
    /** 已导入申报表 */
    IMPORT("4");

    private final String code;

    TaxDataBizStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * 按个税数据的环节操作记录得出业务状态，取已执行的最后环节
     */
    public static TaxDataBizStatusEnum getStatusEnum(DynamicObject taxData) {
        // Import is checked before export, so a record with both executed reports IMPORT. With
        // neither executed it is NEW, and this method never returns LOCK.
        if (TaxTaskGuideOpEnum.isYes(taxData.getString("importoprecord.optype"))) {
            return IMPORT;
        }
        if (TaxTaskGuideOpEnum.isYes(taxData.getString("exportoprecord.optype"))) {
            return DECLARE;
        }
        return NEW;
    }
}
