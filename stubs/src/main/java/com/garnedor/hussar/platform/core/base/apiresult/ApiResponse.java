/*
 * Stand-in for the host platform's API response envelope (com.garnedor.hussar): written from its
 * callers, called members only.
 */
package com.garnedor.hussar.platform.core.base.apiresult;

import java.io.Serializable;

public class ApiResponse<T> implements Serializable {
    public static final int SUCCESS_CODE = 10000;
    public static final int FAIL_CODE = 10001;

    private int code;
    private boolean success;
    private T data;
    private String msg;

    public ApiResponse() {
    }

    public ApiResponse(int code, boolean success, T data, String msg) {
        this.code = code;
        this.success = success;
        this.data = data;
        this.msg = msg;
    }

    public static <T> ApiResponse<T> success() {
        return new ApiResponse<>(SUCCESS_CODE, true, null, "请求成功");
    }

    /**
     * One text argument is the message, with no data (as the callers that answer a map or list pass it).
     */
    public static <T> ApiResponse<T> success(String msg) {
        return new ApiResponse<>(SUCCESS_CODE, true, null, msg);
    }

    public static <T> ApiResponse<T> success(T data) {
        return new ApiResponse<>(SUCCESS_CODE, true, data, "请求成功");
    }

    public static <T> ApiResponse<T> success(T data, String msg) {
        return new ApiResponse<>(SUCCESS_CODE, true, data, msg);
    }

    /**
     * Two text arguments: the first is the data, the second the message (as every caller passes them).
     */
    public static ApiResponse<String> success(String data, String msg) {
        return new ApiResponse<>(SUCCESS_CODE, true, data, msg);
    }

    public static <T> ApiResponse<T> fail(String msg) {
        return new ApiResponse<>(FAIL_CODE, false, null, msg);
    }

    public static <T> ApiResponse<T> fail(int code, String msg) {
        return new ApiResponse<>(code, false, null, msg);
    }

    public static <T> ApiResponse<T> success(int code, T data, String msg) {
        return new ApiResponse<>(code, true, data, msg);
    }

    public static <T> ApiResponse<T> fail(int code, T data, String msg) {
        return new ApiResponse<>(code, false, data, msg);
    }

    /**
     * Whether the response is present and successful.
     */
    public static boolean isSuccess(ApiResponse<?> response) {
        return response != null && response.isSuccess();
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
