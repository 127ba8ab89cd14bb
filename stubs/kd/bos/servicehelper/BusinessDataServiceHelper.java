/*
 * Stand-in for the platform: loads full objects from the store; the cache variants read the store
 * too.
 */
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;

public class BusinessDataServiceHelper {

    private BusinessDataServiceHelper() {
    }

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
    }

    /**
     * The select list is ignored in this stub, so every property is loaded, while the platform
     * fills only the listed properties.
     */
    public static DynamicObject[] load(String entity, String select, QFilter[] filters, String orderBy) {
        return DataStore.find(entity, filters, orderBy, -1).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return DataStore.load(entity, pk);
    }

    public static DynamicObject loadSingle(String entity, String select, QFilter[] filters) {
        List<DynamicObject> rows = DataStore.find(entity, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity) {
        return DataStore.load(entity, pk);
    }

    public static DynamicObject loadSingleFromCache(String entity, String select, QFilter[] filters) {
        return loadSingle(entity, select, filters);
    }
}
