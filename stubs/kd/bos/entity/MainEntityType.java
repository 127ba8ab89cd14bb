/*
 * Stand-in for the platform: the type of a main entity, with its main org property.
 */
package kd.bos.entity;

public class MainEntityType extends EntityType {

    private String mainOrg;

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
}
