/*
 * Stand-in for the platform: the sizes, idle time, rejection policy and task types of a pool.
 */
package kd.bos.unifiedthreadpool.api;

import java.util.ArrayList;
import java.util.List;

import kd.bos.unifiedthreadpool.policy.AbortPolicy;
import kd.bos.unifiedthreadpool.tasktype.TaskType;

/**
 * Holds pool settings through chained setters, and register appends task types; the rejection
 * handler is stored but has no getter, so the factory cannot read it.
 */
public class ThreadPoolStrategy {

    private int minThreadNum;

    private int maxThreadNum;

    private int overflowThreadNum;

    private long threadIdeMinutes;

    private AbortPolicy rejectedExecutionHandler;

    private final List<TaskType> taskTypes = new ArrayList<>();

    public ThreadPoolStrategy setMinThreadNum(int minThreadNum) {
        this.minThreadNum = minThreadNum;
        return this;
    }

    public ThreadPoolStrategy setMaxThreadNum(int maxThreadNum) {
        this.maxThreadNum = maxThreadNum;
        return this;
    }

    public ThreadPoolStrategy setOverflowThreadNum(int overflowThreadNum) {
        this.overflowThreadNum = overflowThreadNum;
        return this;
    }

    public ThreadPoolStrategy setThreadIdeMinutes(long threadIdeMinutes) {
        this.threadIdeMinutes = threadIdeMinutes;
        return this;
    }

    public ThreadPoolStrategy setRejectedExecutionHandler(AbortPolicy rejectedExecutionHandler) {
        this.rejectedExecutionHandler = rejectedExecutionHandler;
        return this;
    }

    public ThreadPoolStrategy register(List<TaskType> types) {
        taskTypes.addAll(types);
        return this;
    }

    public int getMinThreadNum() {
        return minThreadNum;
    }

    public int getMaxThreadNum() {
        return maxThreadNum;
    }

    public int getOverflowThreadNum() {
        return overflowThreadNum;
    }

    public long getThreadIdeMinutes() {
        return threadIdeMinutes;
    }

    public List<TaskType> getTaskTypes() {
        return taskTypes;
    }
}
