/*
 * Stand-in for the platform: the entity types registered by the platform's side. An entity that
 * nobody registered gets an open type, kept so that every object of it shares it. The operations
 * of an entity are those registered for its form in FormMetadataCache; the platform's side also
 * registers the network-control groups of an entity's operations and the filter conditions
 * configured on base-data fields' selectors.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.filter.FilterCondition;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.operate.FormOperate;

public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    private static final Map<String, FilterCondition> FIELD_FILTERS = new ConcurrentHashMap<>();

    private static final Map<String, Map<String, List<Map<String, Object>>>> NET_CTRL = new ConcurrentHashMap<>();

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

    /** The metadata of an operation: its key, name and permission item; null when not registered. */
    public static Map<String, Object> getDataEntityOperate(String entityNumber, String operationKey) {
        FormOperate operation = FormMetadataCache.getFormOperation(entityNumber, operationKey);
        if (operation == null) {
            return null;
        }
        Map<String, Object> operate = new HashMap<>();
        operate.put("key", operation.getOperationKey());
        operate.put("name", operation.getOperateName().getLocaleValue());
        operate.put("permission", operation.getPermissionItemId());
        return operate;
    }

    public static void registerBaseDataFieldFilterMeta(String entity, String propName, FilterCondition condition) {
        FIELD_FILTERS.put(entity + "." + propName, condition);
    }

    /** The filter configured on the selector of the entity's field, or null. */
    public static FilterCondition getBaseDataFieldFilterMeta(String entity, String propName) {
        return FIELD_FILTERS.get(entity + "." + propName);
    }

    /** Puts the operations in a network-control group of the entity (as "operationKey" items). */
    public static void registerNetCtrlOperate(String entity, String groupId, String... operationKeys) {
        List<Map<String, Object>> group = NET_CTRL.computeIfAbsent(entity, key -> new LinkedHashMap<>())
                .computeIfAbsent(groupId, key -> new ArrayList<>());
        for (String operationKey : operationKeys) {
            group.add(Collections.singletonMap("operationKey", operationKey));
        }
    }

    /** The entity's network-control groups with their operations, or null when it has none. */
    public static Map<String, List<Map<String, Object>>> getDataEntityNetCtrlOperate(String entity) {
        return NET_CTRL.get(entity);
    }

    public static void clear() {
        TYPES.clear();
        FIELD_FILTERS.clear();
        NET_CTRL.clear();
    }
}
