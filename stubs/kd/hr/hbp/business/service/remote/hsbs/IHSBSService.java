/*
 * Stand-in for the hsbs application's service: marks snapshot details as used. The argument maps
 * a snapshot detail entity to snapshot ids and their detail ids; each detail row found in the
 * store gets "isused" set.
 */
package kd.hr.hbp.business.service.remote.hsbs;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.DataStore;

public class IHSBSService {

    public void useSanp(Map<String, Map<Long, List<Long>>> snapInfo) {
        snapInfo.forEach((detEntity, snapDetIds) -> snapDetIds.values().stream().flatMap(List::stream)
                .forEach(detId -> {
                    DynamicObject det = DataStore.load(detEntity, detId);
                    if (det != null) {
                        det.set("isused", Boolean.TRUE);
                        DataStore.save(det);
                    }
                }));
    }
}
