/*
 * Stand-in for the platform: an operation of a form, its name and permission item.
 */
package kd.bos.form.operate;

import kd.bos.dataentity.entity.LocaleString;

public class FormOperate {

    private final String operationKey;

    private final LocaleString operateName;

    private final String permissionItemId;

    public FormOperate(String operationKey, String operateName, String permissionItemId) {
        this.operationKey = operationKey;
        this.operateName = new LocaleString(operateName);
        this.permissionItemId = permissionItemId;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public LocaleString getOperateName() {
        return operateName;
    }

    public String getPermissionItemId() {
        return permissionItemId;
    }
}
