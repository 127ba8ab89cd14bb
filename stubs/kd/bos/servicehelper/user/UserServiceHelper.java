/*
 * Stand-in for the platform: user details, read from the bos_user rows in the store.
 */
package kd.bos.servicehelper.user;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.DataStore;

public class UserServiceHelper {

    private UserServiceHelper() {
    }

    /** The user's fields by name (id, number, name...), or null for an unknown user. */
    public static Map<String, Object> getUserInfoByID(long userId) {
        DynamicObject user = DataStore.load("bos_user", userId);
        return user == null ? null : new HashMap<>(user.getValues());
    }
}
