/*
 * Stand-in for the platform: a named thread pool, over a java.util.concurrent pool.
 */
package kd.bos.unifiedthreadpool.api;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Passes each task straight to the wrapped java.util.concurrent executor.
 */
public class ThreadExecutorService {

    private final String name;

    private final ExecutorService executor;

    public ThreadExecutorService(String name, ExecutorService executor) {
        this.name = name;
        this.executor = executor;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    public <T> Future<T> submit(Callable<T> task) {
        return executor.submit(task);
    }
}
