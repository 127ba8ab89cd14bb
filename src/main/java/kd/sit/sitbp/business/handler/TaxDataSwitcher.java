/*
 * Base for tax-data step switchers. It limits the list to the task's own records for its
 * year-month, with status not E and a basic calculation status of YES, and shows them in the
 * sitbp_templatetablist form. Subclasses call super and then add their status bounds.
 */
package kd.sit.sitbp.business.handler;

import java.util.List;

import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.sit.sitbp.common.entity.TaxTaskEntity;
import kd.sit.sitbp.common.enums.YesOrNoEnum;

public abstract class TaxDataSwitcher extends BaseSwitcher {

	@Override
	public void decorateFilterParameter(List<QFilter> filters, TaxTaskEntity taxTaskEntity) {
		super.decorateFilterParameter(filters, taxTaskEntity);
		filters.add(new QFilter("taxtask.id", "=", taxTaskEntity.getId()));
		filters.add(new QFilter("yearmonth", "=", taxTaskEntity.yearMonth()));
		filters.add(new QFilter("status", "!=", "E"));
		filters.add(new QFilter("taxdatabasic.calstatus", "=", YesOrNoEnum.YES.getCode()));
	}
	@Override
	protected void decorateShowParameter(ListShowParameter showParameter, TaxTaskEntity taxTaskEntity) {
		super.decorateShowParameter(showParameter, taxTaskEntity);
		// This is set after super, so it replaces any form id set there.
		showParameter.setFormId("sitbp_templatetablist");
	}

}
