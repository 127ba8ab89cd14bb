/*
 * Configures the tax-data difference report step (step70). It adds the default filter to the
 * inherited task filters and opens the list in a new main tab with the difference-report bill
 * form, passing the task id and the serialized task entity.
 */
package kd.sit.sitbp.business.handler;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.sit.sitbp.business.enums.TaxDataBizStatusEnum;
import kd.sit.sitbp.common.entity.TaxTaskEntity;

public class DiffReportSwitcher extends TaxDataSwitcher {

	@Override
	public void decorateFilterParameter(List<QFilter> filters, TaxTaskEntity taxTaskEntity) {
		// The inherited task filters come first. Because getDefaultFilter can be overridden, a
		// subclass can change only the status bound.
		super.decorateFilterParameter(filters, taxTaskEntity);
		filters.addAll(getDefaultFilter());
	}

	@Override
	public List<QFilter> getDefaultFilter() {
		List<QFilter> filters = Lists.newArrayListWithCapacity(3);
		// Keeps records that have a difference, whose basic record is not in status E and whose
		// bizstatus has reached DECLARE.
		filters.add(new QFilter("bizstatus", ">=", TaxDataBizStatusEnum.DECLARE.getCode()));
		filters.add(new QFilter("taxdatabasic.status", "!=", "E"));
		filters.add(new QFilter("hasdifference", "=", "1"));
		return filters;
	}

	@Override
	public void decorateShowParameter(ListShowParameter showParameter, TaxTaskEntity taxTaskEntity) {
		showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		showParameter.setBillFormId("itc_taxdatadiffreport");
		showParameter.setCustomParam("taxTaskId", taxTaskEntity.getId());
		// The whole task entity goes over as JSON, alongside its id, for the opened form to use.
		showParameter.setCustomParam("taxTaskEntity", SerializationUtils.toJsonString(taxTaskEntity));
	}

	@Override
	public String formId() {
		return "itc_taxdatastep05";
	}

	@Override
	public String targetKey() {
		return "step70flexap";
	}

	@Override
	public String stepCode() {
		return "step70";
	}
}
