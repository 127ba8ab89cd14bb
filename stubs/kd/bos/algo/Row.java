/*
 * Stand-in for the platform: one flat row of a data set.
 */
package kd.bos.algo;

public class Row {

    private final RowMeta rowMeta;

    private final Object[] values;

    public Row(RowMeta rowMeta, Object[] values) {
        this.rowMeta = rowMeta;
        this.values = values;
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

    Object[] values() {
        return values;
    }
}
