/*
 * Tests how IDataHandelPartitionService.queryBigDataAndHandelBiz pages through the enabled rows of
 * sitbs_bigdata. Each test seeds rows, runs the query through run, and records in batches what the
 * callback receives. The ext map carries options into the call, and the callback's extHandel map
 * carries signals back out, as the CUSTOM_BATCH_SIZE and END_NEXT cases show.
 */
package kd.sit.sitbp.business.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.Row;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;

class IDataHandelPartitionServiceTest {

    /**
     * Holds one list of names per callback call. JUnit 5 creates a new test instance for each
     * test, so every test starts with an empty list.
     */
    private final List<List<String>> batches = new ArrayList<>();

    @BeforeEach
    void seedRows() {
        // The store is reset first so that rows from earlier tests cannot change the batch counts.
        DataStore.reset();
        for (String name : new String[]{"a", "b", "c", "d", "e"}) {
            DataStore.seed("sitbs_bigdata", "name", name, "enable", "1");
        }
        // The enable = 1 filter in run must leave this disabled row out, so only a to e arrive.
        DataStore.seed("sitbs_bigdata", "name", "off", "enable", "0");
    }

    @Test
    void rowsComeInIdOrderedBatchesOfTheCustomSize() {
        Map<String, Object> ext = new HashMap<>();
        ext.put(IDataHandelPartitionService.CUSTOM_BATCH_SIZE, 2);
        run(ext, (dataSet, size, extHandel) -> batches.add(names(dataSet)));
        // Five matching rows with size 2 are split 2 + 2 + 1, and the last batch stays short.
        assertEquals(Arrays.asList(Arrays.asList("a", "b"), Arrays.asList("c", "d"), Arrays.asList("e")), batches);
    }

    @Test
    void endNextStopsAfterTheBatchThatSetIt() {
        Map<String, Object> ext = new HashMap<>();
        ext.put(IDataHandelPartitionService.CUSTOM_BATCH_SIZE, 2);
        run(ext, (dataSet, size, extHandel) -> {
            batches.add(names(dataSet));
            // END_NEXT is set while the first batch is handled, so c, d and e are not delivered.
            extHandel.put(IDataHandelPartitionService.END_NEXT, Boolean.TRUE);
        });
        assertEquals(Arrays.asList(Arrays.asList("a", "b")), batches);
    }

    @Test
    void aFailingCallbackIsRaised() {
        KDBizException error = assertThrows(KDBizException.class, () -> run(null, (dataSet, size, extHandel) -> {
            throw new IllegalStateException("handle failed");
        }));
        // The callback's exception comes out as a KDBizException, and its error code message keeps
        // the original text.
        assertEquals("handle failed", error.getErrorCode().getMessage());
    }

    private static void run(Map<String, Object> ext, IDataHandelPartitionService.IHandleBizData handle) {
        IDataHandelPartitionService.queryBigDataAndHandelBiz("sitbs_bigdata", new QFilter("enable", "=", "1"),
                "name, enable", ext, handle);
    }

    /**
     * Reads only the name column, which is among the fields selected in run.
     */
    private static List<String> names(Iterable<Row> dataSet) {
        List<String> names = new ArrayList<>();
        dataSet.forEach(row -> names.add(row.getString("name")));
        return names;
    }
}
