/*
 * Builds query filters for employee assignment records, one for valid records and a narrower one
 * for the latest primary record.
 */
package kd.sit.sitbp.business.hrperson;

import kd.bos.orm.query.QFilter;

/**
 * 人员业务模型帮助类
 */
public class EmployeeHelper {

    private EmployeeHelper() {
        //do nothing
    }

    /**
     * 员工任职记录有效的过滤条件
     *
     * @return
     */
    public static QFilter getEmpposValidateFilter() {
        QFilter qFilter = new QFilter("isquitassignment", "!=", "1"); // 排除离职任职记录
        qFilter.and("isdeleted", "!=", "1"); // 排除删除的任职记录
        return qFilter;
    }

    /**
     * 主任职的最新记录过滤条件
     *
     * @return
     */
    public static QFilter getEmpposLatestRecordFilter() {
        // Each call builds a new base filter, so the extra primary and latest-record conditions
        // never leak into getEmpposValidateFilter results.
        QFilter qFilter = getEmpposValidateFilter();
        qFilter.and("assignment.isprimary", "=", "1"); // 主任职记录
        qFilter.and("isprimary", "=", "1"); // 主任职
        qFilter.and("islatestrecord", "=", "1"); // 最新记录
        return qFilter;
    }

}
