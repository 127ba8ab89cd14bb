/*
 * Stand-in for the iit application's service: its employees (iit_employee rows). The current
 * version of an employee is the row with that id; its other versions carry the id as boid and
 * hold the range bsed..bsled.
 */
package kd.hr.hbp.business.service.remote.iit;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sit.sitbp.common.model.DateRange;

public class IitEmployeeService {

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("iit_employee");

    public List<DynamicObject> findByIdList(List<Long> ids, Set<String> props) {
        return Arrays.asList(helper.query(select(props), new QFilter("id", "in", ids).toArray()));
    }

    public DynamicObject findById(Long id, Set<String> props) {
        return helper.queryOne(select(props), new QFilter("id", "=", id));
    }

    /** The version of the employee that overlaps the range and starts latest, or null. */
    public DynamicObject findByIdAndDate(Long id, DateRange range, Set<String> props) {
        QFilter filter = new QFilter("boid", "=", id).and("iscurrentversion", "=", Boolean.FALSE);
        if (range.getTo() != null) {
            filter.and("bsed", "<=", range.getTo());
        }
        if (range.getFrom() != null) {
            filter.and(new QFilter("bsled", ">=", range.getFrom()).or("bsled", "is null", null));
        }
        DynamicObject[] versions = helper.query(select(props), filter.toArray(), "bsed desc");
        return versions.length == 0 ? null : versions[0];
    }

    private static String select(Set<String> props) {
        return props == null ? null : String.join(",", props);
    }
}
