/*
 * Stand-in for the platform: the type of a main entity, with its main org property and how its data
 * rights are controlled.
 */
package kd.bos.entity;

public class MainEntityType extends EntityType {

    private String mainOrg;

    private PermissionControlType permissionControlType;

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

    public PermissionControlType getPermissionControlType() {
        return permissionControlType;
    }

    public void setPermissionControlType(PermissionControlType permissionControlType) {
        this.permissionControlType = permissionControlType;
    }
}
