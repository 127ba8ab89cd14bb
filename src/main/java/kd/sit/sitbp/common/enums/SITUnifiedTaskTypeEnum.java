/*
 * Settings for tasks run on a shared thread pool. The single constant names the pool, gives it
 * priority 5, caps it at a fixed 20 threads and allows at most 1000 queued tasks. All values are
 * final, so changing the pool means editing the constant.
 */
package kd.sit.sitbp.common.enums;

/**
 * 统一线程池任务类型：名称、优先级、线程数限制方式、线程数限制值、任务队列最大长度
 */
public enum SITUnifiedTaskTypeEnum {

    COMMON_ASYNC("sit-common-async", 5, "fixed", 20, 1000);

    private final String name;

    private final int priority;

    private final String threadLimitedModel;

    private final int threadLimitedValue;

    private final int taskQueueMaxSize;

    SITUnifiedTaskTypeEnum(String name, int priority, String threadLimitedModel, int threadLimitedValue,
                           int taskQueueMaxSize) {
        this.name = name;
        this.priority = priority;
        this.threadLimitedModel = threadLimitedModel;
        this.threadLimitedValue = threadLimitedValue;
        this.taskQueueMaxSize = taskQueueMaxSize;
    }

    public String getName() {
        return name;
    }

    public int getPriority() {
        return priority;
    }

    public String getThreadLimitedModel() {
        return threadLimitedModel;
    }

    public int getThreadLimitedValue() {
        return threadLimitedValue;
    }

    public int getTaskQueueMaxSize() {
        return taskQueueMaxSize;
    }
}
