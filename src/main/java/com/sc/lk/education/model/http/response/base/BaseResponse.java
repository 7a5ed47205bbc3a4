package com.sc.lk.education.model.http.response.base;

/** The backend's envelope: the body, or an error code with its message. */
public class BaseResponse<T> {
    private String errcode;
    private String msg;
    private T body;

    public String getErrcode() {
        return errcode;
    }

    public String getMsg() {
        return msg;
    }

    public T getBody() {
        return body;
    }
}
