/*
 * Stand-in for the hbss application's service: the employee groups (hbss_empgroup) whose bizapp
 * is the app of that number.
 */
package kd.hr.hbp.business.service.remote.hbss;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class IHBSSService {

    public List<Long> getEmpgroupByAppNumber(String appNumber) {
        return QueryServiceHelper.query("hbss_empgroup", "id", new QFilter("bizapp.number", "=", appNumber).toArray())
                .stream().map(row -> row.getLong("id")).collect(Collectors.toList());
    }
}
