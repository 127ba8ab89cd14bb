/*
 * Applies the difference report to the simplified path as step60 with its own panel key. It
 * replaces only the default filter, so the inherited task filters still apply.
 */
package kd.sit.sitbp.business.handler;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.sit.sitbp.business.enums.TaxDataBizStatusEnum;

public class DiffReportOfSimpeSwitcher extends DiffReportSwitcher {


    @Override
    public List<QFilter> getDefaultFilter() {
        List<QFilter> filters = Lists.newArrayListWithCapacity(3);
        // IMPORT replaces the parent's DECLARE lower bound; the other two conditions are the same
        // as the parent's.
        filters.add(new QFilter("bizstatus", ">=", TaxDataBizStatusEnum.IMPORT.getCode()));
        filters.add(new QFilter("taxdatabasic.status", "!=", "E"));
        filters.add(new QFilter("hasdifference", "=", "1"));
        return filters;
    }

    @Override
    public String targetKey() {
        return "step60flexap";
    }

    @Override
    public String stepCode() {
        return "step60";
    }

}
