/*
 * Defines the extension point for moving a tax-calculation task to another step. Callers look up
 * an implementation by step code through the platform extension factory, then call stepSwitch with
 * the current form view and task. Implementations also report the form id, control key and step
 * code they serve, and they may add extra query filters.
 */
package kd.sit.sitbp.business.api;

import java.util.List;

import kd.bos.extension.ExtensionFactory;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.sit.sitbp.common.entity.TaxTaskEntity;

public interface StepSwitcher {

    /**
     * 获取实例
     *
     * @param stepCode 环节code
     * @return StepSwitcher
     */
    static StepSwitcher getInstanceBy(String stepCode) {
        ExtensionFactory<StepSwitcher> factory = ExtensionFactory.getExtensionFacotry(StepSwitcher.class);
        // Returns the extension that the factory has registered under stepCode.
        return factory.getExtension(stepCode);
    }

    /**
     * 切换环节
     *
     * @param processPageView 当前表单view
     * @param taxTaskEntity 计税任务信息
     * @param nextRound 下一薪资轮次
     */
    void stepSwitch(IFormView processPageView, TaxTaskEntity taxTaskEntity, boolean nextRound);

    /**
     * 页面标识
     *
     * @return String
     */
    String formId();

    /**
     * 页面控件名称
     *
     * @return 按钮key
     */
    String targetKey();

    /**
     * 扩展点的code
     *
     * @return 环节code
     */
    String stepCode();

    /**
     * 对查询过滤添加特殊过滤条件，默认不处理
     *
     * @param qFilters 过滤条件
     * @param taxTaskEntity 计税任务信息
     */
    default void decorateFilterParameter(List<QFilter> qFilters, TaxTaskEntity taxTaskEntity) {}

    /**
     * 其它默认过滤条件设置
     *
     * @return 默认为null
     */
    default List<QFilter> getDefaultFilter() {
        // Callers get null rather than an empty list unless an implementation overrides this.
        return null;
    }
}
