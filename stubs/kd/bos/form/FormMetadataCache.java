/*
 * Stand-in for the platform: the form metadata that the platform's side registered: the
 * operations of each form.
 */
package kd.bos.form;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.operate.FormOperate;

public class FormMetadataCache {

    private static final Map<String, FormOperate> OPERATIONS = new ConcurrentHashMap<>();

    private FormMetadataCache() {
    }

    public static void registerOperation(String formId, FormOperate operation) {
        OPERATIONS.put(formId + "." + operation.getOperationKey(), operation);
    }

    public static FormOperate getFormOperation(String formId, String operationKey) {
        return OPERATIONS.get(formId + "." + operationKey);
    }
}
