/*
 * Stand-in for the platform: the field names of a data set's rows.
 */
package kd.bos.algo;

import java.util.Arrays;
import java.util.List;

public class RowMeta {

    private final List<String> fieldNames;

    public RowMeta(List<String> fieldNames) {
        this.fieldNames = fieldNames;
    }

    public String[] getFieldNames() {
        return fieldNames.toArray(new String[0]);
    }

    public int getFieldIndex(String name) {
        int index = fieldNames.indexOf(name);
        if (index < 0) {
            throw new IllegalArgumentException("no field " + name + " in " + Arrays.toString(getFieldNames()));
        }
        return index;
    }
}
