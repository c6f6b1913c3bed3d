package com.fenviro.trademanager.net;

/**
 * Receives the outcome of a UrlRequest: onSuccess gets the response and an extra data object, and
 * onFailure gets the failure details.
 */
public interface Callback {
    void onSuccess(UrlRequest request, Response response, Object extraData);

    void onFailure(UrlRequest request, ErrorArgs args);
}
