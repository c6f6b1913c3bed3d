/*
 * Stand-in for the management server (a server that commands devices; not rebuilt), for the start
 * and the tests, on 127.0.0.1 through okhttp's MockWebServer. It answers what its caller set:
 *
 * POST /device/register, form fields sn (AES-encrypted with the app's AESUtils) and the device
 * info: {"status":0,"data":"<userId>"} for an SN given to acceptDevice, {"status":N} for one given
 * to refuseDevice, {"status":1} (not authorised) for any other.
 *
 * WebSocket /device/socket/<userId>: send() passes a command to that device; a {"cmd":"query"}
 * from the device is answered with the settings given to setSettings.
 */
package com.fenviro.stub;

import com.fenviro.trademanager.utils.AESUtils;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class ManagementServer implements Closeable {
    private static final String SOCKET_PATH = "/device/socket/";

    private final MockWebServer mServer = new MockWebServer();
    private final Map<String, String> mUserIds = new ConcurrentHashMap<>();
    private final Map<String, Integer> mStatuses = new ConcurrentHashMap<>();
    private final Map<String, WebSocket> mDevices = new ConcurrentHashMap<>();
    private final Set<WebSocket> mOpen = ConcurrentHashMap.newKeySet();
    private final AtomicInteger mOpened = new AtomicInteger();
    private volatile String mSettings = "{\"cmd\":\"settings\",\"bind\":0}";

    /**
     * Starts on 127.0.0.1 and returns the address to give UrlConstants.setServer.
     */
    public String start() throws IOException {
        mServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if ("/device/register".equals(path) && "POST".equals(request.getMethod())) {
                    return register(request.getBody().readUtf8());
                }
                if (path != null && path.startsWith(SOCKET_PATH)) {
                    return new MockResponse().withWebSocketUpgrade(new Device(path.substring(SOCKET_PATH.length())));
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        mServer.start(InetAddress.getByName("127.0.0.1"), 0);
        return "http://127.0.0.1:" + mServer.getPort();
    }

    public void acceptDevice(String sn, String userId) {
        mUserIds.put(sn, userId);
    }

    public void refuseDevice(String sn, int status) {
        mStatuses.put(sn, status);
    }

    /**
     * The settings message a query is answered with.
     */
    public void setSettings(String settingsJson) {
        mSettings = settingsJson;
    }

    /**
     * Sends a command to a connected device; false when it is not connected.
     */
    public boolean send(String userId, String message) {
        WebSocket socket = mDevices.get(userId);
        return socket != null && socket.send(message);
    }

    public boolean isConnected(String userId) {
        return mDevices.containsKey(userId);
    }

    /**
     * Links open now, and links opened since the start.
     */
    public int getOpenCount() {
        return mOpen.size();
    }

    public int getOpenedCount() {
        return mOpened.get();
    }

    public int getRequestCount() {
        return mServer.getRequestCount();
    }

    @Override
    public void close() throws IOException {
        for (WebSocket socket : mDevices.values()) {
            socket.close(1001, null);
        }
        mServer.shutdown();
    }

    private MockResponse register(String form) {
        Map<String, String> fields = new HashMap<>();
        try {
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        } catch (IOException e) {
            return new MockResponse().setResponseCode(400);
        }
        String sn = fields.containsKey("sn") ? AESUtils.decrypt(fields.get("sn")) : null;
        String userId = sn != null ? mUserIds.get(sn) : null;
        if (userId != null) {
            return json("{\"status\":0,\"data\":\"" + userId + "\"}");
        }
        Integer status = sn != null ? mStatuses.get(sn) : null;
        return json("{\"status\":" + (status != null ? status : 1) + "}");
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json")
                .setBody(new okio.Buffer().writeString(body, StandardCharsets.UTF_8));
    }

    private class Device extends WebSocketListener {
        private final String mUserId;

        Device(String userId) {
            mUserId = userId;
        }

        @Override
        public void onOpen(WebSocket webSocket, okhttp3.Response response) {
            mDevices.put(mUserId, webSocket);
            mOpen.add(webSocket);
            mOpened.incrementAndGet();
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            if (text.contains("\"query\"")) {
                webSocket.send(mSettings);
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            mDevices.remove(mUserId, webSocket);
            mOpen.remove(webSocket);
            webSocket.close(code, null);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, okhttp3.Response response) {
            mDevices.remove(mUserId, webSocket);
            mOpen.remove(webSocket);
        }
    }
}
