/*
 * Converts loosely typed values, such as strings or numbers, to a requested boxed type. The strict
 * convert returns the value unchanged when it already has that type and turns blank text into
 * null. Otherwise it parses the trimmed string form, and it throws on bad input or an unsupported
 * type. The three-argument overload wraps it and returns a default instead of throwing or
 * returning null.
 */
package kd.sit.sitbp.common.util.datatype;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 基础数据类型转换：Long、Integer、Short、Byte、Boolean、BigDecimal、Date（yyyy-MM-dd）及字符串
 */
public class BaseDataConverter {

    private BaseDataConverter() {
    }

    public static <T> T convert(Object value, Class<T> type) {
        // A null input passes through as null for any type, via type.cast.
        if (value == null || type.isInstance(value)) {
            return type.cast(value);
        }
        // Every other input goes through toString, so a number is converted through its text; for
        // example, Integer 5 asked for as Long parses "5".
        String text = toString(value).trim();
        if (text.isEmpty()) {
            return null;
        }
        if (type == String.class) {
            return type.cast(text);
        }
        if (type == Boolean.class) {
            // Only "1" or a case-insensitive "true" gives true; any other text, such as "yes" or
            // "0", gives false instead of failing.
            return type.cast("1".equals(text) || Boolean.parseBoolean(text));
        }
        if (type == Long.class) {
            // Parsing through BigDecimal accepts decimal text and drops the fraction, so "12.9"
            // gives 12L; the same holds for the Integer, Short and Byte branches.
            return type.cast(new BigDecimal(text).longValue());
        }
        if (type == Integer.class) {
            return type.cast(new BigDecimal(text).intValue());
        }
        if (type == Short.class) {
            return type.cast(new BigDecimal(text).shortValue());
        }
        if (type == Byte.class) {
            return type.cast(new BigDecimal(text).byteValue());
        }
        if (type == BigDecimal.class) {
            return type.cast(new BigDecimal(text));
        }
        if (type == Date.class) {
            try {
                // Accepts only the yyyy-MM-dd pattern; text that does not parse is rethrown as
                // IllegalArgumentException carrying the text.
                return type.cast(new SimpleDateFormat("yyyy-MM-dd").parse(text));
            } catch (ParseException e) {
                throw new IllegalArgumentException(text, e);
            }
        }
        // Any other target type, such as Double, is rejected with its class name.
        throw new IllegalArgumentException(type.getName());
    }

    /**
     * 转换失败或无值时返回默认值
     */
    public static <T> T convert(Object value, Class<T> type, T defaultValue) {
        try {
            T result = convert(value, type);
            // A null result covers both a null input and blank text, and both map to the default.
            return result == null ? defaultValue : result;
        } catch (RuntimeException e) {
            // Catches parse failures and unsupported types alike; for example, convert("abc",
            // Long.class, 0L) returns 0L.
            return defaultValue;
        }
    }

    public static String toString(Object value) {
        return value == null ? null : value.toString();
    }
}
