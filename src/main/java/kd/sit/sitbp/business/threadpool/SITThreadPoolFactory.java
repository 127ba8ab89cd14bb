/*
 * Access point for the shared async thread pool, which is the SERVICE instance held by
 * SITUnifiedThreadPoolFactory.
 */
package kd.sit.sitbp.business.threadpool;

import kd.bos.unifiedthreadpool.api.ThreadExecutorService;

/**
 * 线程池入口：通用异步线程池即统一线程池
 */
public class SITThreadPoolFactory {

    private SITThreadPoolFactory() {
    }

    public static ThreadExecutorService getCommonAsyncThreadpool() {
        return SITUnifiedThreadPoolFactory.SERVICE;
    }
}
