package com.calroro.oneaa.common.entity;

/**
 * The outcome of an HTTP call: the status code as text, a message on failure, and the parsed body.
 */
public class ResponseObj {
    private String code;
    private String message;
    private Object obj;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }
}
