/*
 * Stand-in for the platform: queries that give flat rows keyed by the selected paths.
 */
package kd.bos.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.algo.ListDataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;

public class QueryServiceHelper {

    private QueryServiceHelper() {
    }

    public static DynamicObjectCollection query(String entity, String select, QFilter[] filters) {
        return query(entity, select, filters, null, -1);
    }

    public static DynamicObjectCollection query(String entity, String select, QFilter[] filters, String orderBy) {
        return query(entity, select, filters, orderBy, -1);
    }

    public static DynamicObjectCollection query(String entity, String select, QFilter[] filters, String orderBy,
                                                int top) {
        return DataStore.project(entity, DataStore.find(entity, filters, orderBy, top), select);
    }

    public static DynamicObject queryOne(String entity, String select, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, select, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return !DataStore.find(entity, filters, null, 1).isEmpty();
    }

    public static DataSet queryDataSet(String algoKey, String entity, String select, QFilter[] filters,
                                       String orderBy) {
        return queryDataSet(algoKey, entity, select, filters, orderBy, -1);
    }

    /**
     * algoKey is ignored in this stub, and the data set is built in memory from the queried rows;
     * the platform uses the key to label the data set.
     */
    public static DataSet queryDataSet(String algoKey, String entity, String select, QFilter[] filters,
                                       String orderBy, int top) {
        return ListDataSet.of(query(entity, select, filters, orderBy, top), select);
    }
}
