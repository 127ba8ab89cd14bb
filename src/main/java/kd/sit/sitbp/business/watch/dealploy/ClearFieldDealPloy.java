/*
 * Records, per daemon entity, which fields an unlock should reset, using the update path and
 * static registry it shares with UpdateFieldDealPloy.
 */
package kd.sit.sitbp.business.watch.dealploy;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.orm.util.CollectionUtils;

public class ClearFieldDealPloy extends UpdateFieldDealPloy {

    public static void registerClearField(String daemonEntity, Set<String> fields) {
        Map<String, Object> map = null;
        if (!CollectionUtils.isEmpty(fields)) {
            map = fields.stream().collect(HashMap::new, (fieldMap, field) -> fieldMap.put(field, null), HashMap::putAll);
        }
        // With no fields the entry is null, which the inherited unlock treats as nothing
        // registered.
        ENTITY_UPDATE_FIELD_MAP.put(daemonEntity, map);
    }

}
