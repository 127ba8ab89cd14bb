/*
 * Stand-in for the platform: reads the scheduler's tasks from the store (entity sch_task, the
 * schedule id in its field "schedule").
 */
package kd.bos.servicehelper.schedule;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.DataStore;
import kd.bos.schedule.api.TaskInfo;

public class ScheduleServiceHelper {

    public static final String TASK_ENTITY = "sch_task";

    private ScheduleServiceHelper() {
    }

    /** The task of that id, or null when the scheduler holds no such task. */
    public static TaskInfo queryTask(String taskId) {
        DynamicObject task = DataStore.load(TASK_ENTITY, taskId);
        return task == null ? null : new TaskInfo(taskId, task.getString("schedule"));
    }
}
