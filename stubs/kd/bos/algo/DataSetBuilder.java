/*
 * Stand-in for the platform: collects rows into a new in-memory data set.
 */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

public class DataSetBuilder {

    private final RowMeta rowMeta;

    private final List<Row> rows = new ArrayList<>();

    public DataSetBuilder(RowMeta rowMeta) {
        this.rowMeta = rowMeta;
    }

    public DataSetBuilder append(Row row) {
        rows.add(new Row(rowMeta, row.values().clone()));
        return this;
    }

    public DataSet build() {
        return new ListDataSet(rowMeta, rows);
    }
}
