/*
 * Splits a batch into items that passed, kept in a list the caller supplies, and items that
 * failed, each mapped to a failure BaseResult. successItemToFail moves an item from the success
 * list to the fail map. The batch counts as successful only when the initial flag is true and no
 * item has failed.
 */
package kd.sit.sitbp.common.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 批量处理结果：成功的数据与失败的数据（连同失败状态和信息）
 */
public class BatchResult<T> {

    private boolean success;

    private final List<T> successResult;

    /**
     * LinkedHashMap keeps failures in the order they were added; keys use the item's
     * equals/hashCode, so failing the same item twice replaces its earlier message.
     */
    private final Map<T, BaseResult<T>> failResult = new LinkedHashMap<>();

    public BatchResult(boolean success, List<T> successResult) {
        this.success = success;
        this.successResult = successResult;
    }

    /**
     * 成功数据的副本，遍历时可将其中的数据移入失败
     */
    public List<T> successResult() {
        return new ArrayList<>(successResult);
    }

    public Map<T, BaseResult<T>> failResult() {
        return failResult;
    }

    public boolean isSuccess() {
        return success && failResult.isEmpty();
    }

    public void addSuccessResult(T item) {
        // This adds to the list passed to the constructor, so that list must be modifiable.
        successResult.add(item);
    }

    public void addFailItem(T item, String message) {
        failResult.put(item, new BaseResult<>(false, item, message));
    }

    public void successItemToFail(T item, String message) {
        // List.remove drops only the first equal element, and the item is recorded as failed even
        // when it was not in the success list.
        successResult.remove(item);
        addFailItem(item, message);
    }

    public void successItemToFail(T item, String status, String message) {
        successItemToFail(item, message);
        // Reads back the entry that addFailItem has just put, so get cannot return null here, and
        // the given status replaces the FAIL code.
        failResult.get(item).ofStatus(status);
    }
}
