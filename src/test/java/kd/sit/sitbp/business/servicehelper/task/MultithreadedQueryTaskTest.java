/*
 * Tests MultithreadedQueryTask on the common async pool from SITThreadPoolFactory. Each task
 * queries sitbs_bigdata with its own filter and order, returns its rows through the Future, and
 * counts the shared CountDownLatch down when it finishes. The caller waits on the latch and then
 * reads the futures.
 */
package kd.sit.sitbp.business.servicehelper.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;
import kd.bos.unifiedthreadpool.api.ThreadExecutorService;
import kd.sit.sitbp.business.threadpool.SITThreadPoolFactory;

class MultithreadedQueryTaskTest {

    /**
     * The pool is shared, so tasks from different tests run on the same threads.
     */
    private final ThreadExecutorService pool = SITThreadPoolFactory.getCommonAsyncThreadpool();

    @BeforeEach
    void seedRows() {
        // Reset, then seed six rows with num 1 to 6.
        DataStore.reset();
        for (int i = 1; i <= 6; i++) {
            DataStore.seed("sitbs_bigdata", "num", i);
        }
    }

    @Test
    void queriesRunInParallelOnTheSharedPool() throws Exception {
        CountDownLatch latch = new CountDownLatch(2);
        // Two tasks share one latch of count 2, so the await returns only after both have
        // finished.
        Future<DynamicObject[]> low = pool.submit(task(new QFilter("num", "<=", 3), latch));
        Future<DynamicObject[]> high = pool.submit(task(new QFilter("num", ">", 3), latch));
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        assertEquals(3, low.get().length);
        // The order "num desc" puts 6 first among 4, 5 and 6.
        assertEquals(6, high.get()[0].getInt("num"));
    }

    @Test
    void aFailingQueryStillCountsTheLatchDown() throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        // A between filter with a single value makes the query fail.
        Future<DynamicObject[]> failed = pool.submit(task(new QFilter("num", "between", 1), latch));
        // The latch still reaches zero on failure, so a caller waiting on it is not left blocked.
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        ExecutionException error = assertThrows(ExecutionException.class, failed::get);
        // The failure reaches the caller through Future.get as a KDBizException cause.
        assertInstanceOf(KDBizException.class, error.getCause());
    }

    /**
     * Selects id and num, sorts by num descending and hands the latch to the task.
     */
    private static MultithreadedQueryTask task(QFilter filter, CountDownLatch latch) {
        return new MultithreadedQueryTask("sitbs_bigdata", "id,num", filter.toArray(), "num desc", latch);
    }
}
