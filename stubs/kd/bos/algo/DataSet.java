/*
 * Stand-in for the platform: a forward-only set of flat rows.
 */
package kd.bos.algo;

import java.util.Iterator;

public interface DataSet extends Iterable<Row>, Iterator<Row>, AutoCloseable {

    RowMeta getRowMeta();

    @Override
    void close();
}
