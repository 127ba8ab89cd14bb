/*
 * Stand-in for the platform: the form metadata that the platform's side registered: the
 * operations of each form, and the list metadata of a list form (its "BillList" control JSON, see
 * ControlTypes).
 */
package kd.bos.form;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.operate.FormOperate;

public class FormMetadataCache {

    private static final Map<String, FormOperate> OPERATIONS = new ConcurrentHashMap<>();

    private static final Map<String, Map<String, Object>> LIST_METAS = new ConcurrentHashMap<>();

    private FormMetadataCache() {
    }

    public static void registerOperation(String formId, FormOperate operation) {
        OPERATIONS.put(formId + "." + operation.getOperationKey(), operation);
    }

    public static FormOperate getFormOperation(String formId, String operationKey) {
        return OPERATIONS.get(formId + "." + operationKey);
    }

    public static void registerListMeta(String formId, String billListJson) {
        LIST_METAS.put(formId, Collections.singletonMap("BillList", billListJson));
    }

    /** The list metadata of the form, or null. */
    public static Map<String, Object> getListMeta(String formId) {
        return LIST_METAS.get(formId);
    }
}
