/*
 * Runs one BusinessDataServiceHelper.load query on a worker thread, so several queries can run at
 * once while a shared CountDownLatch tracks how many have finished. A failure is logged and
 * rethrown as a KDBizException that carries the original message.
 */
package kd.sit.sitbp.business.servicehelper.task;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 多线程数据获取
 */
public class MultithreadedQueryTask implements Callable<DynamicObject[]>{

    protected static final Log logger = LogFactory.getLog(MultithreadedQueryTask.class);

    private final String entityName;
    private final String selectProperties;
    private final QFilter[] filters;
    private final String orderBy;
    private final CountDownLatch latch;

    public MultithreadedQueryTask(String entityName, String selectProperties, QFilter[] filters, String orderBy, CountDownLatch latch) {
        this.entityName = entityName;
        this.selectProperties = selectProperties;
        this.filters = filters;
        this.orderBy = orderBy;
        this.latch = latch;
    }

    @Override
    public DynamicObject[] call() throws Exception {
        DynamicObject[] coll = null;
        try {
            coll = BusinessDataServiceHelper.load(entityName, selectProperties, filters, orderBy);
        } catch (Exception e) {
            logger.error(e);
            throw new KDBizException(ResManager.loadKDString("获取数据异常：{0}", "MultithreadedQueryTask_0", "sit-sitbp-business", e.getMessage()));
        } finally {
            // Counted down in finally, so each task lowers the latch exactly once whether the load
            // succeeds or throws. Without it, a thread waiting on a latch sized to the number of
            // tasks would never be released after an error.
            latch.countDown();
        }
        return coll;
    }
}
