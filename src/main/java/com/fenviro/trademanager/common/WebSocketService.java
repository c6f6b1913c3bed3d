/*
 * Keeps a WebSocket connection going as a bound service and passes its events on to registered
 * listeners. A client binds, gets the instance through MyBinder and calls init(), which starts
 * listening for connectivity changes. From then on a CONNECTED network triggers connect() and any
 * other state triggers disconnect(). connect() builds a WebSocketManager whose callbacks arrive
 * through mWebSocketListener; it records the open socket for send() and forwards each event to
 * every OnWebSocketListener. pause() stops listening and disconnects, resume() starts listening
 * again, and onDestroy does the same teardown as pause().
 */
package com.fenviro.trademanager.common;

import android.app.Service;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;

import com.fenviro.trademanager.application.Dbg;
import com.fenviro.trademanager.net.OnWebSocketListener;
import com.fenviro.trademanager.net.UrlConstants;
import com.fenviro.trademanager.net.WebSocketManager;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * @description websocket服务
 */
public class WebSocketService extends Service implements WebSocketManager.OnManagerListener, NetworkStateReceiver.OnNetworkStateListener {
    private static final String TAG = WebSocketService.class.getSimpleName();

    /**
     * Replaced on each connect(); once any connect() has run it stays non-null, and that is what
     * disconnect() checks before cancelling.
     */
    private WebSocketManager mWebSocketManager;     // webSocket管理

    private NetworkStateReceiver mNetworkStateReceiver = new NetworkStateReceiver();
    /**
     * Tracks registration so stopNetworkStateListener never unregisters a receiver that is not
     * registered, which Android rejects with an exception.
     */
    private boolean mNetworkListening;      // 网络状态监听是否已注册

    /**
     * Set only in onOpen; read by send() and passed to listeners by disconnect().
     */
    private WebSocket mWebSocket;

    /**
     * Copy-on-write so callbacks arriving on OkHttp threads iterate a snapshot while clients add
     * or remove listeners; adding the same listener twice keeps a single entry.
     */
    private Set<OnWebSocketListener> mOnWebSocketListenerSet = new CopyOnWriteArraySet<>();

    /**
     * The one OkHttp callback given to every WebSocketManager; each event is relayed to all
     * registered listeners in the order they were added.
     */
    private WebSocketListener mWebSocketListener =  new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);
            Dbg.print("连接服务器成功");
            // Stored before notifying, so a listener reacting to onOpen can already call send().
            mWebSocket = webSocket;
            for (OnWebSocketListener onWebSocketListener : mOnWebSocketListenerSet) {
                onWebSocketListener.onOpen(webSocket, response);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);
            for (OnWebSocketListener onWebSocketListener : mOnWebSocketListenerSet) {
                onWebSocketListener.onMessage(webSocket, text);
            }
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            super.onClosed(webSocket, code, reason);
            Dbg.print("连接已关闭 " + code);
            for (OnWebSocketListener onWebSocketListener : mOnWebSocketListenerSet) {
                onWebSocketListener.onClosed(webSocket, code, reason);
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            super.onFailure(webSocket, t, response);
            // OkHttp passes a null response when the failure came before any HTTP reply, so the
            // status code is read only when a response exists.
            Dbg.print("连接服务器失败 " + t.toString() + ", " + (response != null ? ("code=" + response.code()) : "code=err"));
            for (OnWebSocketListener onWebSocketListener : mOnWebSocketListenerSet) {
                onWebSocketListener.onFailure(webSocket, t, response);
            }
        }
    };

    /**
     * Returned from onBind so a client in the same process can cast the binder and call the
     * service's public methods directly.
     */
    public class MyBinder extends Binder {
        public WebSocketService getInstance(){
            return WebSocketService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }

    /**
     * Callback from WebSocketManager's OnManagerListener, passed unchanged to every listener.
     */
    @Override
    public void onDisconnect(WebSocket webSocket) {
        Dbg.print("连接中断");
        for (OnWebSocketListener onWebSocketListener : mOnWebSocketListenerSet) {
            onWebSocketListener.onDisconnect(webSocket);
        }
    }

    @Override
    public void onNetworkStateChanged(NetworkInfo.State state) {
        // Only CONNECTED reconnects; every other state, CONNECTING included, tears the connection
        // down.
        if (state == NetworkInfo.State.CONNECTED) {
            connect();
        } else {
            disconnect();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Dbg.print(TAG, "onCreate");
    }

    /**
     * The service opens no socket by itself. After init() the first CONNECTED report, which can
     * arrive straight away from the sticky broadcast, calls connect().
     */
    public void init() {
        startNetworkStateListener();
    }

    private void startNetworkStateListener() {
        mNetworkStateReceiver.setOnNetworkStateListener(this);
        NetworkStateReceiver.register(this, mNetworkStateReceiver);
        mNetworkListening = true;
    }

    private void stopNetworkStateListener() {
        if (mNetworkListening) {
            unregisterReceiver(mNetworkStateReceiver);
            mNetworkListening = false;
        }
    }

    /**
     * 连接服务器
     */
    public void connect() {
        // 先断开已有的连接，避免重复连接
        disconnect();
        // The URL is the socket base URL followed by Settings.userId as it is when connect() runs.
        // The manager is configured with a 5000 ms reconnect interval and a 20000 ms heartbeat
        // interval.
        mWebSocketManager = new WebSocketManager()
                .setUrl(UrlConstants.SOCKET_URL + Settings.userId)
                .setReconnectInterval(5000L)
                .setHeartBeatInterval(20000L)
                .setWebSocketListener(mWebSocketListener)
                .setOnManagerListener(this)
                .newWebSocket();
    }

    /**
     * If no socket has opened yet, the message is dropped without any error.
     */
    public void send(String msg) {
        if (mWebSocket != null) {
            mWebSocket.send(msg);
        }
    }

    /**
     * 中断和服务器的连接
     */
    public void disconnect() {
        // Does nothing before the first connect(). After that, each call cancels the manager and
        // reports onDisconnect with the last opened socket, which is null if none ever opened.
        if (mWebSocketManager != null) {
            mWebSocketManager.cancel();
            Dbg.print("取消连接");
            for (OnWebSocketListener onWebSocketListener : mOnWebSocketListenerSet) {
                onWebSocketListener.onDisconnect(mWebSocket);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Dbg.print(TAG, "onDestroy");
        release();
    }

    /**
     * The receiver is unregistered before cancelling, so a late connectivity broadcast cannot
     * reconnect during teardown.
     */
    private void release() {
        stopNetworkStateListener();
        disconnect();
    }

    /**
     * The same teardown as onDestroy, but the service stays alive. resume() only re-registers the
     * receiver, and the reconnect then comes from the next CONNECTED broadcast.
     */
    public void pause() {
        stopNetworkStateListener();
        disconnect();
    }

    public void resume() {
        startNetworkStateListener();
    }

    public void addWebSocketListener(OnWebSocketListener onWebSocketListener) {
        mOnWebSocketListenerSet.add(onWebSocketListener);
    }

    public void removeWebSocketListener(OnWebSocketListener onWebSocketListener) {
        mOnWebSocketListenerSet.remove(onWebSocketListener);
    }
}
