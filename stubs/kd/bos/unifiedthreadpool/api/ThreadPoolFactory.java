/*
 * Stand-in for the platform: builds a pool of daemon threads from a strategy; the queue holds as
 * many tasks as the registered task types allow together.
 */
package kd.bos.unifiedthreadpool.api;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.unifiedthreadpool.tasktype.TaskType;

/**
 * Sizes the queue as the sum of the task types' queue limits (at least 1), makes daemon threads
 * named threadName-n, and throws when the pool and queue are full.
 */
public class ThreadPoolFactory {

    private ThreadPoolFactory() {
    }

    public static ThreadExecutorService create(String name, String threadName, ThreadPoolStrategy strategy) {
        int queueSize = Math.max(1, strategy.getTaskTypes().stream().mapToInt(TaskType::getTaskQueueMaxSize).sum());
        int max = Math.max(1, strategy.getMaxThreadNum() + strategy.getOverflowThreadNum());
        AtomicInteger count = new AtomicInteger();
        ThreadPoolExecutor executor = new ThreadPoolExecutor(Math.min(strategy.getMinThreadNum(), max), max,
                Math.max(1L, strategy.getThreadIdeMinutes()), TimeUnit.MINUTES, new LinkedBlockingQueue<>(queueSize),
                task -> {
                    Thread thread = new Thread(task, threadName + "-" + count.incrementAndGet());
                    thread.setDaemon(true);
                    return thread;
                }, new ThreadPoolExecutor.AbortPolicy());
        executor.allowCoreThreadTimeOut(true);
        return new ThreadExecutorService(name, executor);
    }
}
