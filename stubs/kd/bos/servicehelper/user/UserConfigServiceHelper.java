/*
 * Stand-in for the platform: a user's saved settings, rows of bos_user_config (user, key, setting)
 * in the store.
 */
package kd.bos.servicehelper.user;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;

public class UserConfigServiceHelper {

    private UserConfigServiceHelper() {
    }

    /** The user's setting under the key, or null. */
    public static String getSetting(long userId, String key) {
        List<DynamicObject> rows = DataStore.find("bos_user_config",
                new QFilter("user", "=", userId).and("key", "=", key).toArray(), null, 1);
        return rows.isEmpty() ? null : rows.get(0).getString("setting");
    }
}
