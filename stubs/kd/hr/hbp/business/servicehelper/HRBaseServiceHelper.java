/*
 * Stand-in for the platform: data access for one entity on the in-memory store. The query and
 * load methods give full objects; the queryOriginal methods give flat rows keyed by the selected
 * paths.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Routes every call for one entity to DataStore or QueryServiceHelper; the load, query and
 * queryOne methods ignore their select string and return whole objects, and only the queryOriginal
 * and queryDataSet methods pass select on.
 */
public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    public Object saveOne(DynamicObject object) {
        DataStore.save(object);
        return object.getPkValue();
    }

    public Object[] save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            DataStore.save(object);
        }
        return objects;
    }

    public void deleteByFilter(QFilter[] filters) {
        DataStore.delete(entityName, filters);
    }

    public int count(QFilter... filters) {
        return DataStore.find(entityName, filters, null, -1).size();
    }

    public DynamicObject[] load(String select, QFilter[] filters) {
        return load(select, filters, null);
    }

    public DynamicObject[] load(String select, QFilter[] filters, String orderBy) {
        return DataStore.find(entityName, filters, orderBy, -1).toArray(new DynamicObject[0]);
    }

    /** The row with the given id (a single filter is taken as a filter). */
    public DynamicObject loadOne(Object pk) {
        return pk instanceof QFilter ? loadOne(new QFilter[]{(QFilter) pk}) : DataStore.load(entityName, pk);
    }

    public DynamicObject loadOne(QFilter... filters) {
        List<DynamicObject> rows = DataStore.find(entityName, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter... filters) {
        return load(null, filters, null);
    }

    /**
     * Keys with no row are dropped, so the result can be shorter than pks.
     */
    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return java.util.Arrays.stream(pks).map(pk -> DataStore.load(entityName, pk)).filter(java.util.Objects::nonNull)
                .toArray(DynamicObject[]::new);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters, String orderBy) {
        return load(null, filters, orderBy);
    }

    public DynamicObject[] query(String select, QFilter[] filters) {
        return load(select, filters, null);
    }

    public DynamicObject[] query(String select, QFilter[] filters, String orderBy) {
        return load(select, filters, orderBy);
    }

    public DynamicObject[] query(QFilter[] filters, String orderBy) {
        return load(null, filters, orderBy);
    }

    public DynamicObject queryOne(String select, QFilter... filters) {
        return loadOne(filters);
    }

    public DynamicObject queryOne(Object pk) {
        return loadOne(pk);
    }

    public DynamicObject queryOne(QFilter... filters) {
        return loadOne(filters);
    }

    public DynamicObjectCollection queryOriginalCollection(String select, QFilter[] filters) {
        return queryOriginalCollection(select, filters, null);
    }

    public DynamicObjectCollection queryOriginalCollection(String select, QFilter[] filters, String orderBy) {
        return QueryServiceHelper.query(entityName, select, filters, orderBy);
    }

    public DynamicObject[] queryOriginalArray(String select, QFilter[] filters) {
        return queryOriginalCollection(select, filters).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] queryOriginalArray(String select, QFilter[] filters, String orderBy) {
        return queryOriginalCollection(select, filters, orderBy).toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOriginalOne(String select, QFilter... filters) {
        DynamicObjectCollection rows = QueryServiceHelper.query(entityName, select, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DataSet queryDataSet(String algoKey, String select, QFilter[] filters, String orderBy, int top) {
        return QueryServiceHelper.queryDataSet(algoKey, entityName, select, filters, orderBy, top);
    }
}
