/*
 * Builds a unique code from the prefix, an underscore, and the key with every '.' turned into '$'.
 * With prefix p, key entity.field gives p_entity$field. decode reverses only the '$' replacement
 * and leaves any prefix in place.
 */
package kd.sit.sitbp.common.api;

/**
 * 个税计算项唯一编码解析：唯一编码为“前缀_编码后的键”，键中实体与字段间的“.”编码为“$”
 */
public interface TaxCalItemUniCodeResolver {

    String SEPARATOR = "_";

    String FIELD_SEPARATOR = ".";

    String ENCODED_FIELD_SEPARATOR = "$";

    /**
     * 唯一编码前缀
     */
    String uniCodePrefix();

    default String uniCode(String key) {
        return uniCodePrefix() + SEPARATOR + encode(key);
    }

    default String encode(String key) {
        return key.replace(FIELD_SEPARATOR, ENCODED_FIELD_SEPARATOR);
    }

    default String decode(String code) {
        return code.replace(ENCODED_FIELD_SEPARATOR, FIELD_SEPARATOR);
    }
}
