/*
 * Runs when a progress page closes. If the page cache holds an operation name under
 * processCallbackOp, that operation is run on a parent view and the parent is sent back to the
 * client. The progress page is then closed. If the operation fails, the error is logged and
 * rethrown as a business exception, so the close is never reached.
 */
package kd.sit.sitbp.business.handler;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sit.sitbp.common.api.ProgressCallback;

/**
 * 关闭进度页面时，回调父页面的操作
 */
public class ParentProcessCloseCallback implements ProgressCallback{

    private static final Log log = LogFactory.getLog(ParentProcessCloseCallback.class);

    public void callback(IFormView formView) {
        // 关闭进度条点击回调 事件不一定有，有操作则触发，没有则直接关闭
        String callbackOp = formView.getPageCache().get("processCallbackOp");
        if (!StringUtils.isEmpty(callbackOp)) {
            String parentPageId = formView.getFormShowParameter().getParentPageId();
            String appId = formView.getFormShowParameter().getAppId();
            IFormView parentView = formView.getViewNoPlugin(parentPageId);
            // 父页面不存在或不属于同一个应用时，改用父视图
            if (parentView == null || !ObjectUtils.nullSafeEquals(appId, parentView.getFormShowParameter().getAppId())) {
                parentView = formView.getParentView();
            }

            if (parentView != null) {
                try {
                    parentView.invokeOperation(callbackOp);
                    // 后端刷新父界面
                    formView.sendFormAction(parentView);
                } catch (Exception e) {
                    log.error("ParentProcessCloseCallback callback error:", e);
                    // The original exception message is embedded in the localized text shown to
                    // the user.
                    throw new KDBizException(ResManager.loadKDString("回调异常：{0}", "ParentProcessCloseCallback_0", "sit-sitbp-business", e.getMessage()));
                }
            }
        }

        // 关闭进度条页面
        formView.close();
    }

}
