/*
 * Stand-in for the platform: ids for new rows.
 */
package kd.bos.servicehelper;

import kd.bos.orm.store.DataStore;

public class DBServiceHelper {

    private DBServiceHelper() {
    }

    public static long genGlobalLongId() {
        return DataStore.genId();
    }
}
