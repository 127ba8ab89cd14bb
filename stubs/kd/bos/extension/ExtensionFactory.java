/*
 * Stand-in for the platform: finds the extensions of a type by name. The module registers them in
 * META-INF/extensions/<type>.properties as name=class; each extension is created once. A name that
 * nobody registered fails with a KDException.
 */
package kd.bos.extension;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class ExtensionFactory<T> {

    private static final Map<Class<?>, ExtensionFactory<?>> FACTORIES = new ConcurrentHashMap<>();

    private final Class<T> type;

    private final Properties registrations = new Properties();

    private final Map<String, T> extensions = new ConcurrentHashMap<>();

    private ExtensionFactory(Class<T> type) {
        this.type = type;
        String resource = "META-INF/extensions/" + type.getName() + ".properties";
        try (InputStream in = type.getClassLoader().getResourceAsStream(resource)) {
            if (in != null) {
                registrations.load(in);
            }
        } catch (IOException ex) {
            throw new IllegalStateException("cannot read " + resource, ex);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> ExtensionFactory<T> getExtensionFacotry(Class<T> type) {
        return (ExtensionFactory<T>) FACTORIES.computeIfAbsent(type, ExtensionFactory::new);
    }

    /** The extension registered under the name. */
    public T getExtension(String name) {
        String className = name == null ? null : registrations.getProperty(name);
        if (className == null) {
            throw new KDException(new ErrorCode("extension.notfound", "no extension {0} of {1}"), name, type.getName());
        }
        return extensions.computeIfAbsent(name, key -> {
            try {
                return type.cast(Class.forName(className.trim()).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException("cannot create extension " + className, ex);
            }
        });
    }
}
