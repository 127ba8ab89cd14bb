/*
 * Stand-in for the platform: what a page is opened with: its form, page ids, app, open style and
 * custom parameters.
 */
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FormShowParameter {

    private String formId;

    private String pageId = UUID.randomUUID().toString();

    private String parentPageId;

    private String appId;

    private String checkRightAppId;

    private String caption;

    private boolean cancelDataRight;

    private int cancelRight;

    private FormConfig formConfig = new FormConfig();

    private final OpenStyle openStyle = new OpenStyle();

    private final Map<String, Object> customParams = new HashMap<>();

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getPageId() {
        return pageId;
    }

    public String getParentPageId() {
        return parentPageId;
    }

    public void setParentPageId(String parentPageId) {
        this.parentPageId = parentPageId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getCheckRightAppId() {
        return checkRightAppId;
    }

    public void setCheckRightAppId(String checkRightAppId) {
        this.checkRightAppId = checkRightAppId;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public boolean isCancelDataRight() {
        return cancelDataRight;
    }

    public void setCancelDataRight(boolean cancelDataRight) {
        this.cancelDataRight = cancelDataRight;
    }

    public int getCancelRight() {
        return cancelRight;
    }

    public void setCancelRight(int cancelRight) {
        this.cancelRight = cancelRight;
    }

    public FormConfig getFormConfig() {
        return formConfig;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public Object getCustomParam(String key) {
        return customParams.get(key);
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }
}
