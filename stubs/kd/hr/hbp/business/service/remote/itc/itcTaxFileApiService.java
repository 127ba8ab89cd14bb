/*
 * Stand-in for the tax application's (itc) tax-file service: the values of the asked props of the
 * asked rows of each entity (the tax file and the entities joined to it), read from the store.
 */
package kd.hr.hbp.business.service.remote.itc;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class itcTaxFileApiService {

    /** entity -> id -> prop -> value */
    public Map<String, Map<Long, Map<String, Object>>> findPropOfTaxFile(Map<String, Set<Long>> idGroups,
                                                                       Map<String, Set<String>> propGroups) {
        Map<String, Map<Long, Map<String, Object>>> result = new HashMap<>(idGroups.size());
        idGroups.forEach((entity, ids) -> {
            Set<String> props = propGroups.get(entity);
            Map<Long, Map<String, Object>> rows = new HashMap<>(ids.size());
            for (DynamicObject row : new HRBaseServiceHelper(entity).query(String.join(",", props),
                    new QFilter[]{new QFilter("id", "in", ids)})) {
                Map<String, Object> values = new HashMap<>(props.size());
                props.forEach(prop -> values.put(prop, row.get(prop)));
                rows.put(row.getLong("id"), values);
            }
            result.put(entity, rows);
        });
        return result;
    }
}
