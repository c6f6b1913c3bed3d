package com.fenviro.trademanager.net;

/**
 * A status paired with typed data; for example, JsonParse.parseRegister returns a String user id
 * in data.
 */
public class ResultData<T> {
    public int status;
    public T data;
}
