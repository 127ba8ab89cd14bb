/*
 * Stand-in for the platform: one flat row of a data set.
 */
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

public class Row {

    private final RowMeta rowMeta;

    private final Object[] values;

    public Row(RowMeta rowMeta, Object[] values) {
        this.rowMeta = rowMeta;
        this.values = values;
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }

    public Object get(int index) {
        return values[index];
    }

    public Object get(String field) {
        return values[rowMeta.getFieldIndex(field)];
    }

    public String getString(String field) {
        Object value = get(field);
        return value == null ? null : value.toString();
    }

    public Long getLong(String field) {
        Object value = get(field);
        return value == null ? null : Long.valueOf(value.toString());
    }

    public Integer getInteger(String field) {
        Object value = get(field);
        return value == null ? null : Integer.valueOf(value.toString());
    }

    public BigDecimal getBigDecimal(String field) {
        Object value = get(field);
        return value == null ? null : new BigDecimal(value.toString());
    }

    public Date getDate(String field) {
        return (Date) get(field);
    }

    public Boolean getBoolean(String field) {
        Object value = get(field);
        return value == null ? null : value instanceof Boolean ? (Boolean) value : "1".equals(value.toString());
    }

    Object[] values() {
        return values;
    }
}
