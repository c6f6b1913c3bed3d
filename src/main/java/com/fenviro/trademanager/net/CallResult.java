/*
 * Holds the outcome of one blocking request: whether it succeeded, whether any HTTP response
 * arrived, that response, and the exception when no response arrived. UrlRequest.execute fills it
 * through the setters, and callers read it through getSyncCallResult.
 */
package com.fenviro.trademanager.net;

public class CallResult {
    private boolean isSuccessful;
    private boolean isResponsed;
    private Response response;
    private Exception e;

    public CallResult() {
    }

    public CallResult(boolean isSuccessful, boolean isResponsed, Response response, Exception e) {
        this.isSuccessful = isSuccessful;
        this.isResponsed = isResponsed;
        this.response = response;
        this.e = e;
    }


    public boolean isSuccessful() {
        return isSuccessful;
    }

    public void setSuccessful(boolean successful) {
        isSuccessful = successful;
    }

    public boolean isResponsed() {
        return isResponsed;
    }

    public void setResponsed(boolean responsed) {
        isResponsed = responsed;
    }

    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    /**
     * Non-null only when no response was received, because UrlRequest sets it to null whenever a
     * response exists, even a non-200 one.
     */
    public Exception getException() {
        return e;
    }

    public void setE(Exception e) {
        this.e = e;
    }
}
