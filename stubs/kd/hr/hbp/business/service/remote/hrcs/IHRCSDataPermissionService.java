/*
 * Stand-in for the hrcs application's data permission service. The data rules are the seeded rows
 * of hrcs_datarule (user, bizapp, entity, permitem, propkey, field, compare, value); the rules of
 * one user, form and permission item are joined with "and", and no rule gives null. A rule on a
 * base-data property of the form names it in propkey; the form's own rules leave propkey empty.
 * The value of an "in" rule lists its items separated by commas.
 */
package kd.hr.hbp.business.service.remote.hrcs;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class IHRCSDataPermissionService {

    public QFilter getDataRule(long userId, String appId, String entityNum, String permItemId,
                               Map<String, Object> params) {
        return ruleOf(userId, appId, entityNum, permItemId, new QFilter("propkey", "is null"));
    }

    public QFilter getDataRuleForBdProp(long userId, String appId, String entityNum, String propKey,
                                        String permItemId, Map<String, Object> params) {
        return ruleOf(userId, appId, entityNum, permItemId, new QFilter("propkey", "=", propKey));
    }

    private static QFilter ruleOf(long userId, String appId, String entityNum, String permItemId, QFilter propFilter) {
        QFilter filter = new QFilter("user", "=", userId);
        filter.and("bizapp", "=", appId).and("entity", "=", entityNum).and("permitem", "=", permItemId)
                .and(propFilter);
        QFilter rule = null;
        for (DynamicObject row : QueryServiceHelper.query("hrcs_datarule", "field,compare,value", filter.toArray())) {
            QFilter next = new QFilter(row.getString("field"), row.getString("compare"), valueOf(row));
            rule = rule == null ? next : rule.and(next);
        }
        return rule;
    }

    private static Object valueOf(DynamicObject row) {
        String value = row.getString("value");
        if (value == null || !row.getString("compare").trim().toLowerCase(Locale.ROOT).endsWith("in")) {
            return value;
        }
        return Arrays.stream(value.split(",")).map(String::trim).collect(Collectors.toList());
    }
}
