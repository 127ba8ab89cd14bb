/*
 * Stand-in for the platform: the permission service. It answers from the seeded grants:
 * perm_superuser (user) names the superusers, who hold every permission on every org;
 * perm_userperm (user, bizapp, entity, permitem, org) grants a permission item of a form in an app
 * on one business unit, or on all of them when org is empty. A view type keeps the units that
 * bos_org_structure (view, org) places in that view.
 */
package kd.bos.servicehelper.permission;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.cache.util.PermCommonUtil;
import kd.bos.servicehelper.QueryServiceHelper;

public class PermissionServiceHelper {

    /** The platform's view permission item */
    private static final String VIEW_PERM_ITEM = "47150e89000000ac";

    private PermissionServiceHelper() {
    }

    public static boolean isSuperUser(long userId) {
        return QueryServiceHelper.exists("perm_superuser", new QFilter("user", "=", userId).toArray());
    }

    public static boolean checkPermission(long userId, String appId, String entityNum, String permItemId) {
        return isSuperUser(userId) || !grants(userId, appId, entityNum, permItemId).isEmpty();
    }

    public static boolean hasViewPermission(long userId, String appId, String entityNum) {
        return checkPermission(userId, appId, entityNum, VIEW_PERM_ITEM);
    }

    public static HasPermOrgResult getAllPermOrgs(Long userId, String appId, String entityNum, String permItemId) {
        return orgsOf(userId, grants(userId, appId, entityNum, permItemId));
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String viewType, String appId, String entityNum,
                                                  String permItemId) {
        HasPermOrgResult result = getAllPermOrgs(Long.valueOf(userId), appId, entityNum, permItemId);
        if (result.hasAllOrgPerm()) {
            return result;
        }
        QFilter filter = new QFilter("view", "=", PermCommonUtil.getViewIdByNumber(viewType));
        filter.and("org", "in", result.getHasPermOrgs());
        List<Long> orgIds = QueryServiceHelper.query("bos_org_structure", "org", filter.toArray()).stream()
                .map(row -> row.getLong("org")).distinct().collect(Collectors.toList());
        return new HasPermOrgResult(false, orgIds);
    }

    public static HasPermOrgResult getUserHasPermOrgs(Long userId) {
        return orgsOf(userId, QueryServiceHelper.query("perm_userperm", "org",
                new QFilter("user", "=", userId).toArray()));
    }

    private static List<DynamicObject> grants(long userId, String appId, String entityNum, String permItemId) {
        QFilter filter = new QFilter("user", "=", userId);
        filter.and("bizapp", "=", appId).and("entity", "=", entityNum).and("permitem", "=", permItemId);
        return QueryServiceHelper.query("perm_userperm", "org", filter.toArray());
    }

    private static HasPermOrgResult orgsOf(long userId, List<DynamicObject> grants) {
        if (isSuperUser(userId) || grants.stream().anyMatch(grant -> grant.getLong("org") == 0L)) {
            return new HasPermOrgResult(true, Collections.emptyList());
        }
        return new HasPermOrgResult(false, grants.stream().map(grant -> grant.getLong("org")).distinct()
                .collect(Collectors.toList()));
    }
}
