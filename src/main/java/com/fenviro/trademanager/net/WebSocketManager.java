/*
 * Keeps one WebSocket to a URL alive. The chaining setters must all be called before newWebSocket,
 * because it builds the client from the heartbeat interval and connects to the URL straight away.
 * Each close or failure is forwarded, reported to OnManagerListener, and followed by a reconnect
 * on a single scheduler thread after the reconnect interval. cancel sets a flag that stops both
 * forwarding and reconnecting for good, so a cancelled manager cannot be reused.
 */
package com.fenviro.trademanager.net;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * 维持一条到服务器的WebSocket：心跳即OkHttp的ping间隔；连接断开后通知OnManagerListener，
 * 并每隔重连间隔重新连接，直到cancel
 */
public class WebSocketManager {

    /**
     * Called on every dropped connection, before the reconnect is scheduled.
     */
    public interface OnManagerListener {
        void onDisconnect(WebSocket webSocket);
    }

    private String mUrl;
    private long mReconnectInterval;
    private long mHeartBeatInterval;
    private WebSocketListener mWebSocketListener;
    private OnManagerListener mOnManagerListener;
    private OkHttpClient mClient;
    private WebSocket mWebSocket;
    /**
     * Read without a lock from OkHttp's callback threads and the scheduler thread, hence volatile.
     */
    private volatile boolean mCanceled;
    private final ScheduledExecutorService mScheduler = Executors.newSingleThreadScheduledExecutor();

    public WebSocketManager setUrl(String url) {
        mUrl = url;
        return this;
    }

    public WebSocketManager setReconnectInterval(long millis) {
        mReconnectInterval = millis;
        return this;
    }

    public WebSocketManager setHeartBeatInterval(long millis) {
        mHeartBeatInterval = millis;
        return this;
    }

    public WebSocketManager setWebSocketListener(WebSocketListener listener) {
        mWebSocketListener = listener;
        return this;
    }

    public WebSocketManager setOnManagerListener(OnManagerListener listener) {
        mOnManagerListener = listener;
        return this;
    }

    public WebSocketManager newWebSocket() {
        // Creates a new client on every call. A heartbeat interval of 0 turns off OkHttp's pings.
        mClient = new OkHttpClient.Builder()
                .pingInterval(mHeartBeatInterval, TimeUnit.MILLISECONDS)
                .build();
        connect();
        return this;
    }

    /**
     * Synchronized with cancel, so once cancel has returned, a pending reconnect cannot open a new
     * socket.
     */
    private synchronized void connect() {
        if (!mCanceled) {
            mWebSocket = mClient.newWebSocket(new Request.Builder().url(mUrl).build(), mListener);
        }
    }

    /**
     * 关闭连接并停止重连
     */
    public synchronized void cancel() {
        mCanceled = true;
        // shutdownNow also drops a reconnect that is already scheduled.
        mScheduler.shutdownNow();
        if (mWebSocket != null) {
            // 1000 is the WebSocket normal-closure code.
            mWebSocket.close(1000, "cancel");
        }
    }

    /**
     * Example: with a 5000 ms interval, a new attempt starts 5 s after a drop. If that attempt
     * fails, onFailure lands here again, so retries repeat at the same interval until cancel.
     */
    private void onDropped(WebSocket webSocket) {
        if (mCanceled) return;
        if (mOnManagerListener != null) {
            mOnManagerListener.onDisconnect(webSocket);
        }
        mScheduler.schedule(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        }, mReconnectInterval, TimeUnit.MILLISECONDS);
    }

    // 取消后旧连接的回调不再转发，以免覆盖新连接的状态
    private final WebSocketListener mListener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            if (mCanceled) return;
            mWebSocketListener.onOpen(webSocket, response);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            if (mCanceled) return;
            mWebSocketListener.onMessage(webSocket, text);
        }

        // Not forwarded; closing in reply completes the close handshake, which then leads to
        // onClosed.
        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // 回应服务器的关闭
            webSocket.close(code, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            if (mCanceled) return;
            mWebSocketListener.onClosed(webSocket, code, reason);
            onDropped(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            if (mCanceled) return;
            mWebSocketListener.onFailure(webSocket, t, response);
            onDropped(webSocket);
        }
    };
}
