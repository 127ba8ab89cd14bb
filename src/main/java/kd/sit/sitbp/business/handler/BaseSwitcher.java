/*
 * Opens a step's list page inside a container of the calculation page when the tax task guide
 * switches steps. Subclasses supply the bill form id, container key and list filters through
 * formId, targetKey and decorateFilterParameter, and can adjust the whole parameter in
 * decorateShowParameter, which runs last.
 */
package kd.sit.sitbp.business.handler;

import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.sit.sitbp.business.api.StepSwitcher;
import kd.sit.sitbp.common.entity.TaxTaskEntity;

/**
 * 环节切换：在计算页面的环节容器中打开本环节的列表
 */
public abstract class BaseSwitcher implements StepSwitcher {

	@Override
	public void stepSwitch(IFormView processPageView, TaxTaskEntity taxTaskEntity, boolean nextRound) {
		ListShowParameter showParameter = new ListShowParameter();
		showParameter.setFormId("bos_list");
		showParameter.setBillFormId(formId());
		// Setting the parent page and the InContainer show type makes the list open inside the
		// calculation page, in the control named by targetKey.
		showParameter.setParentPageId(processPageView.getPageId());
		showParameter.getOpenStyle().setShowType(ShowType.InContainer);
		showParameter.getOpenStyle().setTargetKey(targetKey());
		// Filters are added to the parameter's own filter list before the show hook runs, so the
		// hook sees them and can change them.
		decorateFilterParameter(showParameter.getListFilterParameter().getQFilters(), taxTaskEntity);
		decorateShowParameter(showParameter, taxTaskEntity);
		processPageView.showForm(showParameter);
	}

	/**
	 * 调整列表打开参数，默认不处理
	 *
	 * @param showParameter 列表打开参数
	 * @param taxTaskEntity 计税任务信息
	 */
	protected void decorateShowParameter(ListShowParameter showParameter, TaxTaskEntity taxTaskEntity) {}
}
