/*
 * Stand-in for the platform: a page on the client, as its plug-ins see it.
 */
package kd.bos.form;

public interface IFormView {

    String getPageId();

    FormShowParameter getFormShowParameter();

    String getEntityId();

    IPageCache getPageCache();

    IFormView getParentView();

    IFormView getView(String pageId);

    IFormView getViewNoPlugin(String pageId);

    void showForm(FormShowParameter parameter);

    void showConfirm(String message, MessageBoxOptions options, ConfirmTypes confirmType,
                     ConfirmCallBackListener listener);

    Object invokeOperation(String operationKey);

    void sendFormAction(IFormView view);

    void close();
}
