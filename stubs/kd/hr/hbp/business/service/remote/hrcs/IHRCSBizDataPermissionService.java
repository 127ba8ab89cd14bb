/*
 * Stand-in for the hrcs application's business data permission service. The dimension values a
 * user may use are the seeded rows of hrcs_dimvalue (user, bizapp, entity, permitem, dimension,
 * value), one value id a row; a row without a value grants every value of the dimension, and a
 * superuser holds every value. The admin orgs are the values of the "adminorg" dimension.
 */
package kd.hr.hbp.business.service.remote.hrcs;

import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.DimValueResult;

public class IHRCSBizDataPermissionService {

    public DimValueResult getEntityDimValue(Long userId, String appId, String entityNum, String permItemId,
                                            String dimNumber) {
        List<String> values = valuesOf(userId, appId, entityNum, permItemId, dimNumber);
        return values == null ? new DimValueResult(true, null) : new DimValueResult(false, new HashSet<>(values));
    }

    public AuthorizedOrgResult getAuthorizedAdminOrgSet(Long userId, String appId, String entityNum,
                                                        String permItemId, String propKey) {
        List<String> values = valuesOf(userId, appId, entityNum, permItemId, "adminorg");
        return values == null ? new AuthorizedOrgResult(true, null)
                : new AuthorizedOrgResult(false, values.stream().map(Long::valueOf).collect(Collectors.toList()));
    }

    /** The granted value ids, or null when every value is granted */
    private static List<String> valuesOf(Long userId, String appId, String entityNum, String permItemId,
                                         String dimNumber) {
        if (PermissionServiceHelper.isSuperUser(userId)) {
            return null;
        }
        QFilter filter = new QFilter("user", "=", userId);
        filter.and("bizapp", "=", appId).and("entity", "=", entityNum).and("permitem", "=", permItemId)
                .and("dimension", "=", dimNumber);
        List<String> values = QueryServiceHelper.query("hrcs_dimvalue", "value", filter.toArray()).stream()
                .map(row -> row.getString("value")).collect(Collectors.toList());
        return values.stream().anyMatch(value -> value == null || value.trim().isEmpty()) ? null : values;
    }
}
