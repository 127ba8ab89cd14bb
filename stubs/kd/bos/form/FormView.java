/*
 * Stand-in for the platform: a page that records what its plug-ins ask of it (the forms shown, the
 * confirms, the operations invoked, the actions sent, whether it was closed), so that a caller can
 * read it back. Pages are known to the session by page id.
 */
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.mvc.SessionManager;

public class FormView implements IFormView, IPageCache {

    private final FormShowParameter formShowParameter;

    private final Map<String, String> pageCache = new HashMap<>();

    private final List<FormShowParameter> shownForms = new ArrayList<>();

    private final List<String> confirms = new ArrayList<>();

    private final List<String> invokedOperations = new ArrayList<>();

    private final List<IFormView> sentActions = new ArrayList<>();

    private boolean closed;

    public FormView(FormShowParameter formShowParameter) {
        this.formShowParameter = formShowParameter;
        SessionManager.getCurrent().register(this);
    }

    @Override
    public String getPageId() {
        return formShowParameter.getPageId();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    /** The entity of the page's form: the form id it was opened with. */
    @Override
    public String getEntityId() {
        return formShowParameter.getFormId();
    }

    @Override
    public IPageCache getPageCache() {
        return this;
    }

    @Override
    public String get(String key) {
        return pageCache.get(key);
    }

    @Override
    public void put(String key, String value) {
        pageCache.put(key, value);
    }

    @Override
    public IFormView getParentView() {
        return getView(formShowParameter.getParentPageId());
    }

    @Override
    public IFormView getView(String pageId) {
        return SessionManager.getCurrent().getView(pageId);
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return getView(pageId);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes confirmType,
                            ConfirmCallBackListener listener) {
        confirms.add(message);
    }

    @Override
    public Object invokeOperation(String operationKey) {
        invokedOperations.add(operationKey);
        return null;
    }

    @Override
    public void sendFormAction(IFormView view) {
        sentActions.add(view);
    }

    @Override
    public void close() {
        closed = true;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public List<String> getConfirms() {
        return confirms;
    }

    public List<String> getInvokedOperations() {
        return invokedOperations;
    }

    public List<IFormView> getSentActions() {
        return sentActions;
    }

    public boolean isClosed() {
        return closed;
    }
}
