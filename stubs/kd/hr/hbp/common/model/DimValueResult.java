/*
 * Stand-in for the platform: the values of a data dimension a user may use, or all of them.
 */
package kd.hr.hbp.common.model;

import java.util.Set;

public class DimValueResult {

    private final boolean all;

    private final Set<String> dimValueIds;

    public DimValueResult(boolean all, Set<String> dimValueIds) {
        this.all = all;
        this.dimValueIds = dimValueIds;
    }

    public boolean isAll() {
        return all;
    }

    public Set<String> getDimValueIds() {
        return dimValueIds;
    }
}
