/*
 * Stand-in for the platform: the answer of an HR platform API, its success flag and data.
 */
package kd.hr.hbp.common.api;

import java.io.Serializable;

public class HrApiResponse<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final boolean success;

    private final T data;

    public HrApiResponse(boolean success, T data) {
        this.success = success;
        this.data = data;
    }

    public static <T> HrApiResponse<T> success(T data) {
        return new HrApiResponse<>(true, data);
    }

    public T getData() {
        return data;
    }
}
