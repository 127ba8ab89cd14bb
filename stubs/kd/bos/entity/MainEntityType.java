/*
 * Stand-in for the platform: the type of a main entity, with its main org property, how its data
 * rights are controlled, its entries (and their sub-entries) and the fields of them all, and the
 * plug-ins that its metadata binds to each operation.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.property.EntryProp;

public class MainEntityType extends EntityType {

    private String mainOrg;

    private PermissionControlType permissionControlType;

    private final Map<String, List<Class<? extends AbstractOperationServicePlugIn>>> operationPlugIns =
            new ConcurrentHashMap<>();

    public MainEntityType(String name) {
        super(name);
    }

    public String getMainOrg() {
        return mainOrg;
    }

    public void setMainOrg(String mainOrg) {
        this.mainOrg = mainOrg;
    }

    public PermissionControlType getPermissionControlType() {
        return permissionControlType;
    }

    public void setPermissionControlType(PermissionControlType permissionControlType) {
        this.permissionControlType = permissionControlType;
    }

    /** The main entity and its entries and sub-entries, by entity key. */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> entities = new LinkedHashMap<>();
        addEntities(getName(), this, entities);
        return entities;
    }

    private static void addEntities(String key, EntityType type, Map<String, EntityType> entities) {
        entities.put(key, type);
        type.getProperties().stream().filter(prop -> prop instanceof EntryProp && ((EntryProp) prop).getItemType() != null)
                .forEach(prop -> addEntities(prop.getName(), ((EntryProp) prop).getItemType(), entities));
    }

    /** The fields of the main entity and of all its entries, by name. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        getAllEntities().values().forEach(type -> fields.putAll(type.getFields()));
        return fields;
    }

    /** Binds a plug-in to an operation of this entity, as the entity's metadata does. */
    public MainEntityType bindOperationPlugIn(String operationKey,
                                              Class<? extends AbstractOperationServicePlugIn> plugIn) {
        operationPlugIns.computeIfAbsent(operationKey, key -> new ArrayList<>()).add(plugIn);
        return this;
    }

    public List<Class<? extends AbstractOperationServicePlugIn>> getOperationPlugIns(String operationKey) {
        return operationPlugIns.getOrDefault(operationKey, Collections.emptyList());
    }
}
