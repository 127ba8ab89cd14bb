/*
 * Static helpers that turn a value that may be either an app number or an app id into the app id,
 * using the permission utility; both methods return the same result.
 */
package kd.sit.sitbp.business.appnum;

import kd.bos.permission.cache.util.PermCommonUtil;

public class AppHelper {

    private AppHelper() {
    }

    public static String getAppIdByNumber(String appNumberOrAppId) {
        return PermCommonUtil.getAppIdFromSuspectedAppNum(appNumberOrAppId);
    }

    /**
     * @deprecated 会按应用编码或者应用id进行处理，返回应用id
     * @param appId appId
     * @return appId
     */
    @Deprecated
    public static String getAppNumberById(String appId) {
        return getAppIdByNumber(appId);
    }
}
