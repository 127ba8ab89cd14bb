/*
 * Lists tax-data records for step40. On top of the common task filters it requires bizstatus of at
 * least NEW, an upper bound that depends on the task type, and a basic record not in status E.
 */
package kd.sit.sitbp.business.handler;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.sit.sitbp.business.enums.TaxDataBizStatusEnum;
import kd.sit.sitbp.common.entity.TaxTaskEntity;
import kd.sit.sitbp.common.enums.TaxTaskTypeEnum;

public class Step40Switcher extends TaxDataSwitcher {
	@Override
	public void decorateFilterParameter(List<QFilter> filters, TaxTaskEntity taxTaskEntity) {
		super.decorateFilterParameter(filters, taxTaskEntity);
		filters.add(new QFilter("bizstatus", ">=", TaxDataBizStatusEnum.NEW.getCode()));
		// LOCAL_CAL_SIMPE_2 tasks stop before IMPORT; every other task type stops before LOCK.
		if(TaxTaskTypeEnum.LOCAL_CAL_SIMPE_2.getCode().equals(taxTaskEntity.getTaxTaskType())){
			filters.add(new QFilter("bizstatus", "<", TaxDataBizStatusEnum.IMPORT.getCode()));
		}else{
			filters.add(new QFilter("bizstatus", "<", TaxDataBizStatusEnum.LOCK.getCode()));
		}
		filters.add(new QFilter("taxdatabasic.status", "!=", "E"));
	}

	@Override
	public String formId() {
		return "itc_taxdatastep1";
	}

	@Override
	public String targetKey() {
		return "step40flexap";
	}

	@Override
	public String stepCode() {
		return "step40";
	}
}
