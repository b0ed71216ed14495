package com.solnero.kit.network;

import androidx.annotation.Keep;

/***
 * 请求结果: code 1 is success; SolneRoKit reports 2 (offline) and 5 (bad input), UtcTimeTask 3
 * (server time failed). data holds the request's result (HdUser, Bitmap, or nothing).
 */
@Keep
public class HdResponse<T> {
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
