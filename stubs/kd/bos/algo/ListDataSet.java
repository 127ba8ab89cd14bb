/*
 * Stand-in for the platform: a data set over rows held in memory.
 */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

public class ListDataSet implements DataSet {

    private final RowMeta rowMeta;

    private final Iterator<Row> rows;

    public ListDataSet(RowMeta rowMeta, List<Row> rows) {
        this.rowMeta = rowMeta;
        this.rows = rows.iterator();
    }

    /** The flat query rows as a data set whose fields are the selected names. */
    public static ListDataSet of(List<DynamicObject> flatRows, String select) {
        List<String> names = Arrays.stream(select.split(","))
                .map(field -> field.trim().split("(?i)\\s+as\\s+"))
                .map(words -> words[words.length - 1].trim()).collect(Collectors.toList());
        RowMeta rowMeta = new RowMeta(names);
        List<Row> rows = new ArrayList<>();
        for (DynamicObject flat : flatRows) {
            rows.add(new Row(rowMeta, names.stream().map(flat::get).toArray()));
        }
        return new ListDataSet(rowMeta, rows);
    }

    @Override
    public RowMeta getRowMeta() {
        return rowMeta;
    }

    @Override
    public boolean hasNext() {
        return rows.hasNext();
    }

    @Override
    public Row next() {
        return rows.next();
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    @Override
    public void close() {
        // nothing is held open
    }
}
