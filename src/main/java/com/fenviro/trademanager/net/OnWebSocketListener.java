/*
 * Connection events that WebSocketService forwards to its users, such as TradeService.
 * onDisconnect is a separate connection-lost event alongside the close and failure callbacks.
 */
package com.fenviro.trademanager.net;

import okhttp3.Response;
import okhttp3.WebSocket;

/**
 * WebSocketService转发给使用者的连接事件
 */
public interface OnWebSocketListener {
    void onOpen(WebSocket webSocket, Response response);

    void onMessage(WebSocket webSocket, String text);

    void onClosed(WebSocket webSocket, int code, String reason);

    void onFailure(WebSocket webSocket, Throwable t, Response response);

    void onDisconnect(WebSocket webSocket);
}
