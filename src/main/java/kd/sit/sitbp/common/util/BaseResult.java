/*
 * Carries one outcome: a success flag, an optional payload, a message and a status code. The
 * constructor derives the status from the flag through ResultStatusEnum, and the two factories fix
 * the flag. The of* methods change this same instance and return it, so calls can be chained. No
 * setter exists for the flag, so it cannot change after construction.
 */
package kd.sit.sitbp.common.util;

import java.io.Serializable;

import kd.sit.sitbp.common.enums.ResultStatusEnum;

/**
 * 通用返回结果：是否成功、数据、提示信息与状态码
 */
public class BaseResult<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;

    private T data;

    private String message;

    private String status;

    public BaseResult(boolean success, T data, String message) {
        this.success = success;
        this.data = data;
        this.message = message;
        // The status follows the flag only at construction; ofStatus can later replace it, so
        // status and success may disagree.
        this.status = success ? ResultStatusEnum.SUCCESS.getCode() : ResultStatusEnum.FAIL.getCode();
    }

    public static <T> BaseResult<T> success(T data) {
        // success() gives an empty message rather than null.
        return new BaseResult<>(true, data, "");
    }

    public static <T> BaseResult<T> fail(String message) {
        // Failures made here carry no data, whereas BatchResult.addFailItem calls the constructor
        // so that the failed item is kept as data.
        return new BaseResult<>(false, null, message);
    }

    public BaseResult<T> ofMessage(String message) {
        this.message = message;
        return this;
    }

    public BaseResult<T> ofData(T data) {
        this.data = data;
        return this;
    }

    public BaseResult<T> ofStatus(String status) {
        this.status = status;
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }
}
