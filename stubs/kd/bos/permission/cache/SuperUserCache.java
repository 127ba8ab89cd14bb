/*
 * Stand-in for the platform: the superuser check, read from the permission service.
 */
package kd.bos.permission.cache;

import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class SuperUserCache {

    private SuperUserCache() {
    }

    public static boolean isSuperUser(long userId) {
        return PermissionServiceHelper.isSuperUser(userId);
    }
}
