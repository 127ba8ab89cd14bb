/*
 * Stand-in for the platform: finds the implementation of a service interface. The module's
 * services are registered in META-INF/services; a platform service's stand-in sits beside its
 * interface under the interface's name with "Impl" added.
 */
package kd.bos.service;

import java.util.Iterator;
import java.util.ServiceLoader;

public class ServiceFactory {

    private ServiceFactory() {
    }

    public static Object getService(Class<?> serviceType) {
        Iterator<?> services = ServiceLoader.load(serviceType).iterator();
        if (services.hasNext()) {
            return services.next();
        }
        try {
            return Class.forName(serviceType.getName() + "Impl").getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("no service registered for " + serviceType.getName(), ex);
        }
    }
}
