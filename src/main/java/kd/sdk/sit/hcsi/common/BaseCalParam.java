/*
 * Carries base-calculation parameters, holding only a map from item id to item name, which stays
 * null until it is set.
 */
package kd.sdk.sit.hcsi.common;

import java.util.Map;

/**
 * 基数计算参数
 */
public class BaseCalParam {

    /**
     * 项目id-项目名称
     */
    private Map<String, String> itemNameMap;

    public Map<String, String> getItemNameMap() {
        return itemNameMap;
    }

    public void setItemNameMap(Map<String, String> itemNameMap) {
        this.itemNameMap = itemNameMap;
    }
}
