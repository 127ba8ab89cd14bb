/*
 * Stand-in for the platform: what the history model created: the new version rows.
 */
package kd.hr.hbp.common.model.history.param;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class HisCreateVersionReturnData implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<DynamicObject> versions = new ArrayList<>();

    public List<DynamicObject> getVersions() {
        return versions;
    }
}
