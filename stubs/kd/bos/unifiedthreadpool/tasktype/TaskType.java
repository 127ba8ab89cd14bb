/*
 * Stand-in for the platform: a kind of task in a pool, with its priority, thread limit and queue
 * size.
 */
package kd.bos.unifiedthreadpool.tasktype;

public class TaskType {

    private final String name;

    private final int priority;

    private final String threadLimitedModel;

    private final int threadLimitedValue;

    private final int taskQueueMaxSize;

    public TaskType(String name, int priority, String threadLimitedModel, int threadLimitedValue,
                    int taskQueueMaxSize) {
        this.name = name;
        this.priority = priority;
        this.threadLimitedModel = threadLimitedModel;
        this.threadLimitedValue = threadLimitedValue;
        this.taskQueueMaxSize = taskQueueMaxSize;
    }

    public int getTaskQueueMaxSize() {
        return taskQueueMaxSize;
    }
}
