/*
 * Passed to Callback.onFailure. NetRequest.makeErrorMsg looks at response first and only then at
 * the exception type.
 */
package com.fenviro.trademanager.net;

/**
 * 请求失败的原因：服务器有应答时为response，否则为e
 */
public class ErrorArgs {
    public boolean isResponsed;
    public Response response;
    public Exception e;

    public ErrorArgs(boolean isResponsed, Response response, Exception e) {
        this.isResponsed = isResponsed;
        this.response = response;
        this.e = e;
    }
}
