package kd.sit.sitbp.common.util.datatype;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 基础数据类型转换：Long、Integer、BigDecimal、Date（yyyy-MM-dd）及字符串
 */
public class BaseDataConverter {

    private BaseDataConverter() {
    }

    public static <T> T convert(Object value, Class<T> type) {
        if (value == null || type.isInstance(value)) {
            return type.cast(value);
        }
        String text = toString(value).trim();
        if (text.isEmpty()) {
            return null;
        }
        if (type == Long.class) {
            return type.cast(new BigDecimal(text).longValue());
        }
        if (type == Integer.class) {
            return type.cast(new BigDecimal(text).intValue());
        }
        if (type == BigDecimal.class) {
            return type.cast(new BigDecimal(text));
        }
        if (type == Date.class) {
            try {
                return type.cast(new SimpleDateFormat("yyyy-MM-dd").parse(text));
            } catch (ParseException e) {
                throw new IllegalArgumentException(text, e);
            }
        }
        throw new IllegalArgumentException(type.getName());
    }

    public static String toString(Object value) {
        return value == null ? null : value.toString();
    }
}
