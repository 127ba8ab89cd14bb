/*
 * Finds the java.util.ServiceLoader provider of serviceType whose public no-arg name() returns the
 * requested name, keeping the one whose priority() is highest. Both methods are called by
 * reflection, so every loaded provider must declare name(), and matching ones priority() returning
 * an Integer.
 */
package kd.sit.sitbp.common.util;

import java.util.Comparator;
import java.util.ServiceLoader;
import java.util.stream.StreamSupport;

/**
 * 按名称查找接口的业务实现：实现类登记在 META-INF/services 下，名称相同时取优先级高的
 */
public class BizServiceFactory {

    private BizServiceFactory() {
    }

    public static Object lookupV2(Class<?> serviceType, String name) {
        // Returns null when no provider matches; name must be non-null because equals is called on
        // it. A new ServiceLoader is made on each call, so providers are instantiated again on
        // every lookup.
        return StreamSupport.stream(ServiceLoader.load(serviceType).spliterator(), false)
                .filter(service -> name.equals(invoke(service, "name")))
                .max(Comparator.comparingInt(service -> (Integer) invoke(service, "priority")))
                .orElse(null);
    }

    private static Object invoke(Object service, String method) {
        try {
            // A missing method, or one that throws, is rethrown as IllegalStateException, which
            // ends the whole lookup.
            return service.getClass().getMethod(method).invoke(service);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(service.getClass().getName() + " has no " + method + "()", ex);
        }
    }
}
