/*
 * Stand-in for the platform: the pages of the current session, by page id.
 */
package kd.bos.mvc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

public class SessionManager {

    private static final SessionManager CURRENT = new SessionManager();

    private final Map<String, IFormView> views = new ConcurrentHashMap<>();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    public void register(IFormView view) {
        views.put(view.getPageId(), view);
    }

    public IFormView getView(String pageId) {
        return pageId == null ? null : views.get(pageId);
    }

    public FormShowParameter getFormShowParameter(String pageId) {
        IFormView view = getView(pageId);
        return view == null ? null : view.getFormShowParameter();
    }
}
