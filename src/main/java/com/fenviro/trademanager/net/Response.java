/*
 * Plain holder filled through its setters. The code is what NetRequest.makeErrorMsg shows to the
 * user.
 */
package com.fenviro.trademanager.net;

/**
 * HTTP应答：状态码、状态消息，以及200时读到的正文
 */
public class Response {
    private int code;
    private String message;
    /**
     * Null unless setData has been called.
     */
    private String data;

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

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
