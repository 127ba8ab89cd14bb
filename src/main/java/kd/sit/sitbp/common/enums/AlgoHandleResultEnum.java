/*
 * Messages for a tax item that lacks configuration or a split algorithm, each loaded by its
 * resource key with the caller's three arguments.
 */
package kd.sit.sitbp.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 算法处理提示信息，参数依次为档案编号、员工姓名、个税项目名称
 */
public enum AlgoHandleResultEnum {

    TAXITEM_CONFIG_FAIL("AlgoHandleResultEnum_0", "个税档案{0}（{1}）的个税项目{2}未找到配置。"),
    SPLIT_CONFIG_FAIL("AlgoHandleResultEnum_1", "个税档案{0}（{1}）的个税项目{2}未配置拆分算法。");

    private final String key;

    private final String text;

    AlgoHandleResultEnum(String key, String text) {
        this.key = key;
        this.text = text;
    }

    public String loadKDString(Object... args) {
        return ResManager.loadKDString(text, key, "sit-sitbp-common", args);
    }
}
