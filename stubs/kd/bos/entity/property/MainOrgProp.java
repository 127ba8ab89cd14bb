/*
 * Stand-in for the platform: the main org field of an entity, chosen in an org view scheme.
 */
package kd.bos.entity.property;

import kd.bos.entity.property.org.OrgViewSchemeProp;

public class MainOrgProp extends BasedataProp {

    private OrgViewSchemeProp orgViewScheme;

    public MainOrgProp(String name, String baseEntityId, OrgViewSchemeProp orgViewScheme) {
        super(name, baseEntityId);
        this.orgViewScheme = orgViewScheme;
    }

    public OrgViewSchemeProp getOrgViewScheme() {
        return orgViewScheme;
    }
}
