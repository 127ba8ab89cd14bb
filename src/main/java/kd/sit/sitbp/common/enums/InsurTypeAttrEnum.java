/*
 * Insurance type attributes, each with a string key and a preset id; no two constants share a key
 * or an id.
 */
package kd.sit.sitbp.common.enums;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

/**
 * 险种属性：属性标识与预置id
 */
public enum InsurTypeAttrEnum {

    COMPANY_BASE("companybase", 1010L), // 单位缴费基数
    PERSON_BASE("personbase", 1020L), // 个人缴费基数
    COMPANY_RATIO("companyratio", 1030L), // 单位缴费比例
    PERSON_RATIO("personratio", 1040L); // 个人缴费比例

    private final String attrKey;

    private final Long id;

    InsurTypeAttrEnum(String attrKey, Long id) {
        this.attrKey = attrKey;
        this.id = id;
    }

    public String getAttrKey() {
        return attrKey;
    }

    public Long getId() {
        return id;
    }

    /**
     * 属性标识与id的双向映射，每次返回新的可修改对象
     */
    public static BiMap<String, Long> getAttrKeyAndIdBiMap() {
        // Sized to the constant count. put would throw if two constants shared an id, since a
        // BiMap forbids duplicate values.
        BiMap<String, Long> attrKeyAndIdBiMap = HashBiMap.create(values().length);
        for (InsurTypeAttrEnum attr : values()) {
            attrKeyAndIdBiMap.put(attr.attrKey, attr.id);
        }
        // inverse() maps ids back to keys, so 1030 gives companyratio.
        return attrKeyAndIdBiMap;
    }
}
