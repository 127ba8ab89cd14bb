/*
 * Stand-in for the platform: the call to another application's service. The stand-in of app
 * "x"'s service "S" is the class kd.hr.hbp.business.service.remote.x.S; the method is found by
 * name and argument count and called on a new instance.
 */
package kd.hr.hbp.business.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HRMServiceHelper {

    private static final String REMOTE_PACKAGE = "kd.hr.hbp.business.service.remote.";

    private HRMServiceHelper() {
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
                                          Object... args) {
        Object[] params = args == null ? new Object[0] : args;
        try {
            Class<?> service = Class.forName(REMOTE_PACKAGE + appId + "." + serviceName);
            for (Method method : service.getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == params.length) {
                    return method.invoke(service.getDeclaredConstructor().newInstance(), params);
                }
            }
            throw new IllegalStateException(appId + "." + serviceName + " has no " + methodName);
        } catch (InvocationTargetException ex) {
            throw ex.getCause() instanceof RuntimeException ? (RuntimeException) ex.getCause()
                    : new IllegalStateException(ex.getCause());
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("no service " + appId + "." + serviceName, ex);
        }
    }
}
