/*
 * Stand-in for the platform: the type of a main entity, with its main org property and the
 * plug-ins that its metadata binds to each operation.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;

public class MainEntityType extends EntityType {

    private String mainOrg;

    private final Map<String, List<Class<? extends AbstractOperationServicePlugIn>>> operationPlugIns =
            new ConcurrentHashMap<>();

    public MainEntityType() {
    }

    public MainEntityType(String name) {
        super(name);
    }

    public MainEntityType(String name, String displayName) {
        super(name, displayName);
    }

    public String getMainOrg() {
        return mainOrg;
    }

    public void setMainOrg(String mainOrg) {
        this.mainOrg = mainOrg;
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
