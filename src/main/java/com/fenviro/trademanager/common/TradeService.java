/*
 * Started service that keeps the device connected to the server and carries out its commands.
 * onCreate binds WebSocketService; once bound, this service registers as its listener and
 * connects. Server JSON commands are handled on the main thread: they are stored through
 * FunSettings and Config, applied through ApiManager, and announced with ActionID broadcasts.
 * Start modes pick an extra action: boot launches the saved boot app, and query asks the server
 * for settings. mConnected and mQuerying are only changed on the main thread.
 */
package com.fenviro.trademanager.common;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.fenviro.trademanager.api.ApiManager;
import com.fenviro.trademanager.application.Config;
import com.fenviro.trademanager.application.Dbg;
import com.fenviro.trademanager.application.TradeApp;
import com.fenviro.trademanager.net.OnWebSocketListener;
import com.fenviro.trademanager.utils.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;
import okhttp3.WebSocket;

/**
 * @description 管控服务：经WebSocketService与服务器保持连接，把服务器的管控指令保存、应用到设备并广播给界面
 */
public class TradeService extends Service implements OnWebSocketListener {
    /**
     * MODE_NORMAL does nothing in onStartCommand beyond keeping the service started; the
     * connection itself is set up in onCreate.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_BOOT = 1;
    public static final int MODE_QUERY = 2;

    private ApiManager mApiManager;
    private WebSocketService mWebSocketService;
    private boolean mBound;
    private boolean mConnected;
    private boolean mQuerying;

    /**
     * Every call reaches onStartCommand with the mode, but onCreate runs only when the service is
     * not already running.
     */
    public static void start(Context context, int mode) {
        Intent intent = new Intent(context, TradeService.class);
        intent.putExtra("mode", mode);
        context.startService(intent);
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, TradeService.class));
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mWebSocketService = ((WebSocketService.MyBinder) service).getInstance();
            // The listener is added before connect so the open event of this connection is not
            // missed.
            mWebSocketService.addWebSocketListener(TradeService.this);
            mWebSocketService.init();
            mWebSocketService.connect();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mWebSocketService = null;
            mConnected = false;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // ApiManager.init must have run earlier in the process, because getInstance returns null
        // otherwise.
        mApiManager = ApiManager.getInstance();
        mApiManager.initDeviceManager(this);
        // The bind result is kept so onDestroy unbinds only when binding was accepted.
        mBound = bindService(new Intent(this, WebSocketService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky service restarted by the system can receive a null intent, which is treated as
        // MODE_NORMAL.
        int mode = intent != null ? intent.getIntExtra("mode", MODE_NORMAL) : MODE_NORMAL;
        if (mode == MODE_BOOT) {
            String bootApp = FunSettings.getBootApp();
            if (TextUtils.has(bootApp)) {
                AppUtils.launch(this, bootApp);
            }
        } else if (mode == MODE_QUERY) {
            querySettings();
        }
        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWebSocketService != null) {
            mWebSocketService.removeWebSocketListener(this);
        }
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 向服务器查询管控配置，应答到达或无法查询时广播查询结束
     */
    private void querySettings() {
        // Sends the query only when a connection is open. Otherwise the finished broadcast goes
        // out at once so anything waiting on it is not left hanging.
        if (mWebSocketService != null && mConnected) {
            mQuerying = true;
            mWebSocketService.send("{\"cmd\":\"query\"}");
        } else {
            sendBroadcast(new Intent(ActionID.ACTION_QUERY_MANAGE_FINISHED));
        }
    }

    private void finishQuery() {
        // Broadcasts only while a query is outstanding, so a settings message the server sends
        // unasked, or a disconnect with no query pending, sends nothing.
        if (mQuerying) {
            mQuerying = false;
            sendBroadcast(new Intent(ActionID.ACTION_QUERY_MANAGE_FINISHED));
        }
    }

    /**
     * 服务器指令：settings（全部配置）、switch（单个开关）、clear（清除配置）、logoff（注销设备）
     */
    private void handleMessage(String text) {
        try {
            JSONObject msg = new JSONObject(text);
            // getString throws when "cmd" is missing; like bad JSON, that is caught and logged
            // below.
            switch (msg.getString("cmd")) {
                case "settings":
                    applySettings(msg);
                    finishQuery();
                    break;
                case "switch":
                    applySwitch(msg.getInt("funId"), msg.getInt("state"));
                    break;
                case "clear":
                    clearSettings();
                    break;
                case "logoff":
                    logoff();
                    break;
                default:
                    Dbg.print("未知指令", text);
                    break;
            }
        } catch (Exception e) {
            Dbg.print("指令解析失败", text, e.toString());
        }
    }

    private void applySettings(JSONObject msg) throws Exception {
        // A missing "bind" is stored as 0, and an empty or missing bindName removes the stored
        // name instead of saving "".
        Config.put(Config.BIND_SETTINGS, msg.optInt("bind", 0));
        String bindName = msg.optString("bindName", "");
        if (bindName.isEmpty()) {
            Config.remove(Config.BIND_NAME);
        } else {
            Config.put(Config.BIND_NAME, bindName);
        }
        List<Fun> list = new ArrayList<>();
        JSONArray funs = msg.optJSONArray("funs");
        for (int i = 0; funs != null && i < funs.length(); i++) {
            JSONObject item = funs.getJSONObject(i);
            // Each item's type comes from ApiManager's list, and ids not in it get Fun.INVALID_ID
            // and match no case, so they are dropped. For example, {"id":1001,"value":1} restricts
            // the camera and is saved, while {"id":10000,"value":"pkg"} is only saved.
            Fun fun = new Fun(item.getInt("id"));
            fun.type = ApiManager.getFunTypeById(fun.id);
            switch (fun.type) {
                case Fun.TYPE_SWITCH_NORMAL:
                case Fun.TYPE_SWITCH_SETTINGS:
                    fun.value = item.getInt("value");
                    mApiManager.setFunState(fun.id, (Integer) fun.value);
                    list.add(fun);
                    break;
                case Fun.TYPE_COMMAND_EXTRA:
                    fun.value = item.getString("value");
                    list.add(fun);
                    break;
            }
        }
        // The saved list holds only the recognised items. The broadcast comes after saving so
        // receivers that read FunSettings see the new values.
        FunSettings.saveAll(list);
        sendBroadcast(new Intent(ActionID.ACTION_UPDATE_MANAGE_SETTINGS));
    }

    private void applySwitch(int funId, int state) {
        // Unlike applySettings, funId is not checked against the function list; setFunState simply
        // ignores ids it does not handle.
        FunSettings.put(funId, state);
        mApiManager.setFunState(funId, state);
        Intent intent = new Intent(ActionID.ACTION_UPDATE_MANAGE_SWITCH);
        intent.putExtra("funId", funId);
        intent.putExtra("state", state);
        sendBroadcast(intent);
    }

    private void clearSettings() {
        FunSettings.clear();
        Config.remove(Config.BIND_SETTINGS);
        Config.remove(Config.BIND_NAME);
        // restore lifts the restriction on every switch function, matching the cleared settings.
        mApiManager.restore(this);
        sendBroadcast(new Intent(ActionID.ACTION_CLEAR_MANAGE_SETTINGS));
    }

    private void logoff() {
        // Removes the stored user id and the in-memory copy.
        Config.remove(Config.USER_ID);
        Settings.userId = null;
        sendBroadcast(new Intent(ActionID.ACTION_DEVICE_LOGOFF));
        // 结束服务，旧用户的连接随之断开；重新注册后再启动时以新用户连接
        stopSelf();
    }

    // WebSocket的回调来自网络线程，统一转到主线程处理

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        // OkHttp calls back on its own threads, so the flag is set on the main thread alongside
        // the code that reads it.
        TradeApp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mConnected = true;
            }
        });
    }

    @Override
    public void onMessage(WebSocket webSocket, final String text) {
        TradeApp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleMessage(text);
            }
        });
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        // A normal close and a failure are both handled as a disconnect.
        onDisconnect(webSocket);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        onDisconnect(webSocket);
    }

    @Override
    public void onDisconnect(WebSocket webSocket) {
        TradeApp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mConnected = false;
                // A disconnect ends any outstanding query so the finished broadcast is still sent.
                finishQuery();
            }
        });
    }
}
