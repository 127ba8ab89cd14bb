/*
 * Stand-in for the platform: the entity types registered by the platform's side. An entity that
 * nobody registered gets an open type, kept so that every object of it shares it.
 */
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String name) {
        return TYPES.computeIfAbsent(name, key -> {
            MainEntityType type = new MainEntityType(key);
            type.setOpen(true);
            return type;
        });
    }

    public static MainEntityType register(MainEntityType type) {
        TYPES.put(type.getName(), type);
        return type;
    }

    public static void clear() {
        TYPES.clear();
    }
}
