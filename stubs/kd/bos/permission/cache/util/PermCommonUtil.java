/*
 * Stand-in for the platform: permission helpers; an app given by number or by id is turned into
 * its id through the apps seeded in bos_devportal_bizapp (number, id).
 */
package kd.bos.permission.cache.util;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;

public class PermCommonUtil {

    private PermCommonUtil() {
    }

    public static String getAppIdFromSuspectedAppNum(String appNumOrId) {
        List<DynamicObject> apps = DataStore.find("bos_devportal_bizapp", new QFilter("number", "=", appNumOrId).toArray(),
                null, 1);
        return apps.isEmpty() ? appNumOrId : apps.get(0).getString("id");
    }
}
