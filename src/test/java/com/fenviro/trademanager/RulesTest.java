/*
 * Checks the app's helpers one rule per test, with Robolectric supplying the Android classes. It
 * covers AES round trips, parsing the register answer, URL-encoded bodies, UrlRequest cancel and
 * retry, the mapping from errors to messages, the fun_settings store and the list adapter built on
 * it, the hourly serial password, splitting permission results, the accessibility-enabled check
 * and WebSocket reconnects. Tests that need the network open their own MockWebServer and close it
 * with try-with-resources.
 */
package com.fenviro.trademanager;

import android.app.Application;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenviro.trademanager.common.Fun;
import com.fenviro.trademanager.common.FunLvwAdapter;
import com.fenviro.trademanager.common.FunSettings;
import com.fenviro.trademanager.common.MyAccessibilityService;
import com.fenviro.trademanager.device.DeviceUtils;
import com.fenviro.trademanager.net.Body;
import com.fenviro.trademanager.net.Callback;
import com.fenviro.trademanager.net.ErrorArgs;
import com.fenviro.trademanager.net.JsonParse;
import com.fenviro.trademanager.net.NetRequest;
import com.fenviro.trademanager.net.Response;
import com.fenviro.trademanager.net.ResultData;
import com.fenviro.trademanager.net.UrlRequest;
import com.fenviro.trademanager.net.WebSocketManager;
import com.fenviro.trademanager.utils.AESUtils;
import com.fenviro.trademanager.utils.Md5Utils;
import com.fenviro.trademanager.utils.PermissionUtils;
import com.fenviro.trademanager.utils.ThreadUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Application from Host.reset, used for shared preferences, the secure settings resolver and
     * building views.
     */
    private Application app;

    @Before
    public void setUp() {
        app = Host.reset();
    }

    @Test
    public void aesRoundTripAndBadInput() {
        // Encryption must change the text and decrypt back to exactly the input.
        String crypt = AESUtils.encrypt("SN0001");
        assertNotEquals("SN0001", crypt);
        assertEquals("SN0001", AESUtils.decrypt(crypt));
        // Base64 text that is not a valid ciphertext decrypts to null rather than throwing, and
        // encrypting null also gives null.
        assertNull(AESUtils.decrypt("bm90IGNpcGhlcnRleHQ="));
        assertNull(AESUtils.encrypt(null));
    }

    @Test
    public void parseRegisterStatusesAndBadBodies() {
        // Status 0 with a data string is success, and the data is the user id.
        ResultData<String> ok = JsonParse.parseRegister("{\"status\":0,\"data\":\"u1\"}");
        assertEquals(0, ok.status);
        assertEquals("u1", ok.data);
        // A nonzero status is parsed without needing data.
        assertEquals(3, JsonParse.parseRegister("{\"status\":3}").status);
        // HTML, a success without data, an empty object and null each give STATUS_BAD_RESPONSE;
        // the bad input doubles as the assertion message.
        for (String bad : new String[]{"<html>error</html>", "{\"status\":0}", "{}", null}) {
            assertEquals(bad, JsonParse.STATUS_BAD_RESPONSE, JsonParse.parseRegister(bad).status);
        }
    }

    @Test
    public void bodyIsUrlEncodedInUtf8() {
        // Trace: "+", "/" and "=" are percent-escaped; "名" becomes its three UTF-8 bytes
        // %E5%90%8D; the space in "值 1" becomes "+"; null is written as an empty value and the int
        // 35 as "35". Pairs keep insertion order, joined by "&".
        String body = new Body().add("sn", "a+b/c=").add("名", "值 1").add("imei", null).add("sdk", 35).toUrlString();
        assertEquals("sn=a%2Bb%2Fc%3D&%E5%90%8D=%E5%80%BC+1&imei=&sdk=35", body);
    }

    @Test
    public void urlRequestSendsGetAsGetAndStopsOnCancel() throws Exception {
        try (MockWebServer web = new MockWebServer()) {
            web.enqueue(new MockResponse().setBody("ok"));
            // The second answer holds its headers for 2 s, so the cancel at 300 ms arrives while
            // execute is still waiting.
            web.enqueue(new MockResponse().setHeadersDelay(2, TimeUnit.SECONDS));
            web.start();
            String url = web.url("/q").toString();
            // Served by the first queued answer; it checks that get sends the GET method.
            assertTrue(new UrlRequest().get(url).execute().getSyncCallResult().isSuccessful());
            assertEquals("GET", web.takeRequest().getMethod());

            // Cancelled from another thread while a synchronous request waits for its answer.
            final UrlRequest waiting = new UrlRequest().post(url, new Body());
            // Cancels from another thread after 300 ms; execute then returns with a null
            // synchronous result.
            new Thread(() -> {
                ThreadUtils.sleep(300);
                waiting.cancel();
            }).start();
            assertNull(waiting.execute().getSyncCallResult());

            // Cancelled between automatic retries: no further attempt.
            web.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return new MockResponse().setResponseCode(500);
                }
            });
            // Later counts are taken relative to this baseline.
            int before = web.getRequestCount();
            UrlRequest retrying = new UrlRequest().post(url, new Body()).autoReCall(100).callback(new Callback() {
                @Override
                public void onSuccess(UrlRequest request, Response response, Object extraData) {
                }

                @Override
                public void onFailure(UrlRequest request, ErrorArgs args) {
                }
            }).start();
            while (web.getRequestCount() == before) Thread.sleep(10);
            retrying.cancel();
            Thread.sleep(1000);
            // Within a second after the cancel, only the first attempt and at most one more may
            // reach the server; at 100 ms intervals, uncancelled retries would give about ten.
            assertTrue(web.getRequestCount() - before <= 2);
        }
    }

    @Test
    public void errorMessagesTellTheCause() {
        // With true and a response carrying 502, the code appears in the message. With false and
        // no response, the exception class picks the text: timeout, unknown host, refused
        // connection, and any other IOException gets the general retry message.
        Response response = new Response();
        response.setCode(502);
        assertEquals("服务器异常（502），请稍后重试", NetRequest.makeErrorMsg(new ErrorArgs(true, response, null)));
        assertEquals("连接服务器超时，请稍后重试", NetRequest.makeErrorMsg(new ErrorArgs(false, null, new SocketTimeoutException())));
        assertEquals("无法解析服务器地址，请检查网络", NetRequest.makeErrorMsg(new ErrorArgs(false, null, new UnknownHostException())));
        assertEquals("无法连接服务器，请检查网络", NetRequest.makeErrorMsg(new ErrorArgs(false, null, new ConnectException())));
        assertEquals("网络请求失败，请稍后重试", NetRequest.makeErrorMsg(new ErrorArgs(false, null, new java.io.IOException())));
    }

    @Test
    public void funSettingsDecodeByType() {
        // One entry goes through FunSettings.put; the others are written straight into the
        // "fun_settings" preferences that getAll reads, to cover odd types.
        FunSettings.put(1001, 1);
        app.getSharedPreferences("fun_settings", 0).edit()
                .putString("10000", "com.example.home").putString("2001", "x").putInt("42", 7).putInt("abc", 1).commit();
        // Result: 1001 keeps its int and 10000 its package string; 2001 with a string is dropped;
        // 42 with an int is kept but typed INVALID_ID with a null value; the non-numeric key "abc"
        // is dropped. That leaves 3 entries.
        Map<Integer, Fun> funs = FunSettings.getAll();
        assertEquals(1, funs.get(1001).value);
        assertEquals("com.example.home", funs.get(10000).value);
        assertFalse(funs.containsKey(2001));
        assertEquals(Fun.INVALID_ID, funs.get(42).type);
        assertNull(funs.get(42).value);
        assertEquals(3, funs.size());
    }

    /**
     * Builds a Fun with id 1 and sets type and value directly on its public fields.
     */
    private static Fun fun(int type, Object value, String name) {
        Fun fun = new Fun(1, name);
        fun.type = type;
        fun.value = value;
        return fun;
    }

    @Test
    public void adapterShowsTitlesAndFunctionsWithSomethingToReport() {
        List<Fun> list = Arrays.asList(Fun.newTitle(Fun.TITLE_ID_NORMAL, R.drawable.ic_title_normal, "常规"),
                fun(Fun.TYPE_SWITCH_NORMAL, 1, "禁用的开关"), fun(Fun.TYPE_SWITCH_NORMAL, 0, "启用的开关"),
                fun(Fun.TYPE_SWITCH_NORMAL, null, "未设置的开关"), fun(Fun.TYPE_SWITCH_SETTINGS, 1, "隐藏的设置"),
                fun(Fun.TYPE_COMMAND_EXTRA, "", "空应用"), fun(Fun.TYPE_COMMAND_EXTRA, "com.example", "应用"),
                fun(Fun.TYPE_COMMAND_ONLINE, 1, "在线指令"));
        FunLvwAdapter adapter = new FunLvwAdapter(app, list);
        FrameLayout parent = new FrameLayout(app);
        List<String> shown = new ArrayList<>();
        View recycled = null;
        // One convertView is reused for every position, so any field the adapter fails to reset
        // would carry over to the next row.
        for (int i = 0; i < adapter.getCount(); i++) {
            recycled = adapter.getView(i, recycled, parent);
            // Rows whose itemView the adapter hides are skipped.
            if (recycled.findViewById(R.id.itemView).getVisibility() == View.VISIBLE) {
                TextView state = recycled.findViewById(R.id.tv_state);
                TextView data = recycled.findViewById(R.id.tv_data);
                // Each shown row is recorded as name:state when tv_state is visible, otherwise as
                // name:data.
                shown.add(((TextView) recycled.findViewById(R.id.tv_name)).getText() + ":"
                        + (state.getVisibility() == View.VISIBLE ? state.getText() : data.getText()));
            }
        }
        // Shown: the title, the switch with value 1, the settings switch with value 1 and the
        // command with a non-empty package. Hidden: value 0, null, the empty package and the
        // online command.
        assertEquals(Arrays.asList("常规:", "禁用的开关:已禁用", "隐藏的设置:已隐藏", "应用:com.example"), shown);
    }

    @Test
    public void passwordChangesWithTheHour() throws Exception {
        long hour = 3600 * 1000L;
        // Hour resolution, so the SN-plus-timestamp input changes once per hour.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHH");
        String now = format.format(new Date());
        // Expected password: the first 8 hex digits of the MD5 of SN plus hour, parsed base 16 and
        // printed in decimal, so it lies between 0 and 4294967295.
        String expected = String.valueOf(new BigInteger(Md5Utils.calc("SN0001" + now).substring(0, 8), 16).longValue());
        assertEquals(expected, DeviceUtils.calcPasswordBySN("SN0001"));
        // The next hour's value differs, so the password rotates each hour.
        String next = format.format(new Date(System.currentTimeMillis() + hour));
        assertNotEquals(expected, String.valueOf(new BigInteger(Md5Utils.calc("SN0001" + next).substring(0, 8), 16).longValue()));
        // A fixed digest of "abc" pins calc to the lowercase 32-digit hex form.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.calc("abc"));
    }

    @Test
    public void permissionResultsSplitGrantedAndDenied() {
        final List<String> calls = new ArrayList<>();
        PermissionUtils.OnRequestPermissionsResultCallbacks callbacks = new PermissionUtils.OnRequestPermissionsResultCallbacks() {
            @Override
            public void onPermissionsGranted(int requestCode, List<String> perms, boolean isAllGranted) {
                calls.add("granted " + requestCode + " " + perms + " " + isAllGranted);
            }

            @Override
            public void onPermissionsDenied(int requestCode, List<String> perms, boolean isAllDenied) {
                calls.add("denied " + requestCode + " " + perms + " " + isAllDenied);
            }
        };
        int ok = PackageManager.PERMISSION_GRANTED;
        int no = PackageManager.PERMISSION_DENIED;
        // All granted gives one granted call with every permission and true. A mix gives only a
        // denied call, listing just the denied permission, with false. An empty results array
        // counts each permission as denied, with true.
        PermissionUtils.onRequestPermissionsResult(1, new String[]{"a", "b"}, new int[]{ok, ok}, callbacks);
        PermissionUtils.onRequestPermissionsResult(2, new String[]{"a", "b"}, new int[]{ok, no}, callbacks);
        PermissionUtils.onRequestPermissionsResult(3, new String[]{"a"}, new int[0], callbacks);
        assertEquals(Arrays.asList("granted 1 [a, b] true", "denied 2 [b] false", "denied 3 [a] true"), calls);
    }

    @Test
    public void accessibilityServiceEnabledFromTheSystemSetting() {
        // With the setting unset the service reads as disabled.
        assertFalse(PermissionUtils.isAccessibilityServiceEnabled(app, MyAccessibilityService.class));
        // The secure setting is a colon-separated list of package/class entries; the service
        // matches on the second entry, by its full class name.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.other/.Service:com.fenviro.trademanager/com.fenviro.trademanager.common.MyAccessibilityService");
        assertTrue(PermissionUtils.isAccessibilityServiceEnabled(app, MyAccessibilityService.class));
    }

    @Test
    public void webSocketReconnectsAfterADropUntilCancelled() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // opened counts server-side opens, secondOpen needs two client opens, and dropped
            // fires on the manager's disconnect.
            final AtomicInteger opened = new AtomicInteger();
            final CountDownLatch secondOpen = new CountDownLatch(2);
            final CountDownLatch dropped = new CountDownLatch(1);
            WebSocketListener serverSide = new WebSocketListener() {
                @Override
                public void onOpen(WebSocket webSocket, okhttp3.Response response) {
                    // The server closes only the first connection, with code 1001, which makes the
                    // client see a drop; the second stays open.
                    if (opened.incrementAndGet() == 1) webSocket.close(1001, "restart");
                }

                @Override
                public void onClosing(WebSocket webSocket, int code, String reason) {
                    // Answers the client's close so the closing handshake completes.
                    webSocket.close(code, null);
                }
            };
            // Two upgrade answers are queued: one for the first connection and one for the
            // reconnect.
            server.enqueue(new MockResponse().withWebSocketUpgrade(serverSide));
            server.enqueue(new MockResponse().withWebSocketUpgrade(serverSide));
            server.start();
            // Reconnects 100 ms after a drop; the 20 s heartbeat keeps pings out of the test
            // window.
            WebSocketManager manager = new WebSocketManager()
                    .setUrl(server.url("/device/socket/u1").toString())
                    .setReconnectInterval(100)
                    .setHeartBeatInterval(20000)
                    .setWebSocketListener(new WebSocketListener() {
                        @Override
                        public void onOpen(WebSocket webSocket, okhttp3.Response response) {
                            secondOpen.countDown();
                        }
                    })
                    .setOnManagerListener(new WebSocketManager.OnManagerListener() {
                        @Override
                        public void onDisconnect(WebSocket webSocket) {
                            dropped.countDown();
                        }
                    })
                    .newWebSocket();
            // Both the drop and a second client open must happen within five seconds.
            assertTrue(dropped.await(5, TimeUnit.SECONDS));
            assertTrue(secondOpen.await(5, TimeUnit.SECONDS));
            manager.cancel();
            Thread.sleep(300);
            // After cancel and a 300 ms pause, no third connection attempt has reached the server.
            assertEquals(2, server.getRequestCount());
        }
    }
}
