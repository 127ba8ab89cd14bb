/*
 * Stand-in for the platform: a task of the scheduler, with the schedule that started it.
 */
package kd.bos.schedule.api;

public class TaskInfo {

    private final String id;

    private final String scheduleId;

    public TaskInfo(String id, String scheduleId) {
        this.id = id;
        this.scheduleId = scheduleId;
    }

    public String getScheduleId() {
        return scheduleId;
    }
}
