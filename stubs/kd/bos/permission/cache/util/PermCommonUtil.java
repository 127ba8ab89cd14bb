/*
 * Stand-in for the platform: permission utilities over the seeded apps (bos_devportal_bizapp: id,
 * number) and org view schemes (bos_org_viewschema: id, number).
 */
package kd.bos.permission.cache.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class PermCommonUtil {

    private PermCommonUtil() {
    }

    /**
     * The app id for an app id or an app number; a value that names no app is returned as it is.
     */
    public static String getAppIdFromSuspectedAppNum(String appIdOrNumber) {
        if (StringUtils.isEmpty(appIdOrNumber)
                || QueryServiceHelper.exists("bos_devportal_bizapp", new QFilter("id", "=", appIdOrNumber).toArray())) {
            return appIdOrNumber;
        }
        DynamicObject app = QueryServiceHelper.queryOne("bos_devportal_bizapp", "id",
                new QFilter("number", "=", appIdOrNumber).toArray());
        return app == null ? appIdOrNumber : app.getString("id");
    }

    /**
     * The id of the org view scheme with that number, or null.
     */
    public static Object getViewIdByNumber(String viewNumber) {
        DynamicObject view = QueryServiceHelper.queryOne("bos_org_viewschema", "id",
                new QFilter("number", "=", viewNumber).toArray());
        return view == null ? null : view.get("id");
    }
}
