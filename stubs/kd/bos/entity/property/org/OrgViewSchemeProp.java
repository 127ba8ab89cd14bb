/*
 * Stand-in for the platform: the org view scheme a main org field is chosen in; its id is the view
 * type the permission service takes.
 */
package kd.bos.entity.property.org;

public class OrgViewSchemeProp {

    private String id;

    public OrgViewSchemeProp(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
