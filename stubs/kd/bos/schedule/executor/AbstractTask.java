/*
 * Stand-in for the platform: the base of a scheduled task, which the scheduler calls with the
 * request context after handing it the id of the task being run.
 */
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;

public abstract class AbstractTask {

    protected String taskId;

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public abstract void execute(RequestContext requestContext, Map<String, Object> params) throws KDException;
}
