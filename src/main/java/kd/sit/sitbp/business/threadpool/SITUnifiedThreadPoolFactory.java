/*
 * Builds the single shared "sit" thread pool when the class is initialised and exposes it as
 * SERVICE. Thread counts come from the sum of every SITUnifiedTaskTypeEnum thread limit, capped by
 * fixed constants. Each enum entry is registered as its own task type with its priority, limit
 * model, limit and queue size.
 */
package kd.sit.sitbp.business.threadpool;

import java.util.ArrayList;
import java.util.List;

import kd.bos.unifiedthreadpool.api.ThreadExecutorService;
import kd.bos.unifiedthreadpool.api.ThreadPoolFactory;
import kd.bos.unifiedthreadpool.api.ThreadPoolStrategy;
import kd.bos.unifiedthreadpool.api.ThreadPoolStrategyFactory;
import kd.bos.unifiedthreadpool.policy.AbortPolicy;
import kd.bos.unifiedthreadpool.tasktype.TaskType;
import kd.sit.sitbp.common.enums.SITUnifiedTaskTypeEnum;

/**
 * @Description 统一线程池工厂类
 */
public class SITUnifiedThreadPoolFactory {

    private static final int NUM_MINTHREAD = 50;
    private static final int NUM_MAXTHREAD = 150;
    private static final int NUM_OVERFLOWTHREAD = 20;

    /**
     * Created during class initialisation, so the enum is read once at that point and the same
     * pool serves every later caller.
     */
    public static final ThreadExecutorService SERVICE = ThreadPoolFactory.create("sit", "sit-threadpool", getDefaultThreadPoolStrategy());

    /**
     * 线程池策略配置方法 ：最小线程数量、最大线程数量、溢出线程数量
     *
     * @return ThreadPoolStrategy
     */
    private static ThreadPoolStrategy getDefaultThreadPoolStrategy() {
        ThreadPoolStrategy strategy = ThreadPoolStrategyFactory.create();

        int sumThreadNum = getSumThreadNum();

        // Worked examples: limits summing to 120 give min 50, max 120 and overflow 0, because 120
        // minus 150 is negative and clamps to 0. A sum of 200 gives min 50, max 150, and overflow
        // 50 clipped to 20. A sum of 30 makes both min and max 30.
        int minThreadNum = sumThreadNum <= NUM_MINTHREAD ? sumThreadNum : NUM_MINTHREAD;
        int maxThreadNum = sumThreadNum <= NUM_MAXTHREAD ? sumThreadNum : NUM_MAXTHREAD;
        int overflowThreadNum = sumThreadNum - NUM_MAXTHREAD;
        overflowThreadNum = (overflowThreadNum < 0 ? 0 : overflowThreadNum);
        overflowThreadNum = (overflowThreadNum < NUM_OVERFLOWTHREAD ? overflowThreadNum : NUM_OVERFLOWTHREAD);

        strategy.setMinThreadNum(minThreadNum).setMaxThreadNum(maxThreadNum).setOverflowThreadNum(overflowThreadNum).setThreadIdeMinutes(1L);
        // 拒绝策略
        strategy.setRejectedExecutionHandler(new AbortPolicy());
        // 添加任务类型
        strategy.register(getTaskType());
        return strategy;
    }


    /**
     * 获取所有任务类型的线程数限制值之和
     *
     * @return int
     */
    private static int getSumThreadNum() {
        int num = 0;
        for (SITUnifiedTaskTypeEnum taskTypeEnum : SITUnifiedTaskTypeEnum.values()) {
            // Plain sum with no cap; the caps are applied by the caller.
            num += taskTypeEnum.getThreadLimitedValue();
        }
        return num;
    }

    /**
     * 任务类型：按枚举配置名称、优先级、线程数限制方式、线程数限制值及任务队列最大长度
     *
     * @return List<TaskType>
     */
    private static List<TaskType> getTaskType() {
        List<TaskType> taskTypeList = new ArrayList<>(SITUnifiedTaskTypeEnum.values().length);
        for (SITUnifiedTaskTypeEnum taskTypeEnum : SITUnifiedTaskTypeEnum.values()) {
            // One TaskType per enum entry, in enum order, built from the same limits that were
            // summed for the pool size.
            TaskType taskType = new TaskType(taskTypeEnum.getName(), taskTypeEnum.getPriority(),
                    taskTypeEnum.getThreadLimitedModel(), taskTypeEnum.getThreadLimitedValue(), taskTypeEnum.getTaskQueueMaxSize());
            taskTypeList.add(taskType);
        }
        return taskTypeList;
    }
}
