/*
 * Tests end to end under Robolectric how the main screen and TradeService carry out commands from
 * the local management server. Each test starts with reset app state, a running server and user u1
 * with serial SN0001; openMain builds MainActivity, runs the TradeService start it asked for and
 * waits until both sides see the link. Commands are pushed with server.send or answered from
 * server.setSettings, and effects are read from the device admin managers, the status text, the
 * list rows and Robolectric's records of started activities and services.
 */
package com.fenviro.trademanager;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenviro.stub.ManagementServer;
import com.fenviro.trademanager.activity.MainActivity;
import com.fenviro.trademanager.activity.RegisterActivity;
import com.fenviro.trademanager.api.ApiManager;
import com.fenviro.trademanager.application.Config;
import com.fenviro.trademanager.common.Fun;
import com.fenviro.trademanager.common.FunSettings;
import com.fenviro.trademanager.common.TradeService;
import com.fenviro.trademanager.common.WebSocketService;
import com.fenviro.trademanager.device.DeviceUtils;
import com.huawei.android.app.admin.DevicePackageManager;
import com.huawei.android.app.admin.DeviceRestrictionManager;
import com.huawei.android.app.admin.DeviceSettingsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ManageTest {
    /**
     * Binds the device under the name 门店A and sets three functions; after it the tests expect
     * camera disabled, developer options hidden and no row reading WLAN enabled.
     */
    private static final String SETTINGS = "{\"cmd\":\"settings\",\"bind\":1,\"bindName\":\"门店A\","
            + "\"funs\":[{\"id\":1001,\"value\":1},{\"id\":2001,\"value\":0},{\"id\":6001,\"value\":1}]}";

    private Application app;
    private ManagementServer server;
    private ServiceController<TradeService> service;
    private final DeviceRestrictionManager device = new DeviceRestrictionManager();

    @Before
    public void setUp() throws Exception {
        app = Host.reset();
        server = Host.startServer();
        // Granted before any screen is built, so the app finds READ_PHONE_STATE already allowed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Host.registered("u1", "SN0001");
    }

    @After
    public void tearDown() throws Exception {
        // service is null when a test never ran TradeService or already stopped it itself.
        if (service != null) Host.stopTradeService(service);
        server.close();
    }

    private MainActivity openMain() throws Exception {
        // Built first because its creation asks for the TradeService start that runTradeService
        // then picks up.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        service = Host.runTradeService();
        // Both sides are awaited, since the server may count the link before the service sets
        // mConnected, or the other way round.
        Host.waitFor("device connected", () -> server.isConnected("u1")
                && ReflectionHelpers.<Boolean>getField(service.get(), "mConnected"));
        return main;
    }

    private static String state(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tv_bind_state)).getText().toString();
    }

    /**
     * The rows the list shows: titles, and functions with something to report.
     */
    private static List<String> shownRows(MainActivity main) {
        ListView list = main.findViewById(R.id.mSettingsView);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (row.findViewById(R.id.itemView).getVisibility() == View.VISIBLE) {
                TextView state = row.findViewById(R.id.tv_state);
                TextView data = row.findViewById(R.id.tv_data);
                // State text if visible, else data text if visible, else nothing, appended to the
                // name, so each row reads as one string such as 相机已禁用.
                String value = state.getVisibility() == View.VISIBLE ? state.getText().toString()
                        : data.getVisibility() == View.VISIBLE ? data.getText().toString() : "";
                rows.add(((TextView) row.findViewById(R.id.tv_name)).getText() + value);
            }
        }
        return rows;
    }

    private static ComponentName installApp(String pkg, String category) {
        ComponentName component = new ComponentName(pkg, pkg + ".Home");
        ShadowPackageManager pm = shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(category);
        // An activity needs CATEGORY_DEFAULT to match an implicit startActivity intent, so without
        // it the app could not start this component.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(component, filter);
        return component;
    }

    @Test
    public void serverCommandsAreAppliedAndShown() throws Exception {
        MainActivity main = openMain();
        assertEquals("状态：未管控", state(main));
        // A switch arriving before any settings still changes the device, disabling Wi-Fi, but
        // leaves the status unmanaged.
        server.send("u1", "{\"cmd\":\"switch\",\"funId\":2001,\"state\":1}");
        Host.waitFor("switch while not managed", () -> device.isDisabled(null, "wifi"));
        // An extra idle flushes pending UI work, so a wrong status change would show by now.
        Host.idle();
        assertEquals("状态：未管控", state(main));

        server.send("u1", SETTINGS);
        Host.waitFor("settings", () -> state(main).equals("状态：管控中（门店A）"));
        assertEquals(1, Config.getInt(Config.BIND_SETTINGS, 0));
        assertTrue(shownRows(main).contains("相机已禁用"));
        assertFalse(shownRows(main).contains("WLAN已启用"));
        assertTrue(shownRows(main).contains("开发者选项已隐藏"));
        assertTrue(device.isDisabled(null, "camera"));
        assertTrue(new DeviceSettingsManager().isSettingsItemHidden(null, "developer_options"));

        // Once bound, the same switch also updates the shown row to WLAN disabled.
        server.send("u1", "{\"cmd\":\"switch\",\"funId\":2001,\"state\":1}");
        Host.waitFor("switch", () -> shownRows(main).contains("WLAN已禁用"));
        assertTrue(device.isDisabled(null, "wifi"));

        ComponentName home = installApp("com.example.home", Intent.CATEGORY_HOME);
        // Function 10000 naming a package gives a default-launcher row with that package, and the
        // app starts its home activity.
        server.send("u1", "{\"cmd\":\"settings\",\"bind\":1,\"funs\":[{\"id\":10000,\"value\":\"com.example.home\"}]}");
        Host.waitFor("default launcher", () -> shownRows(main).contains("默认桌面应用com.example.home"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(home, started.getComponent());
    }

    @Test
    public void clearAndLogOff() throws Exception {
        MainActivity main = openMain();
        server.send("u1", SETTINGS);
        Host.waitFor("settings", () -> device.isDisabled(null, "camera"));

        // clear unbinds: status unmanaged, empty list, camera allowed again and no stored
        // functions.
        server.send("u1", "{\"cmd\":\"clear\"}");
        Host.waitFor("clear", () -> state(main).equals("状态：未管控"));
        assertEquals(0, ((ListView) main.findViewById(R.id.mSettingsView)).getAdapter().getCount());
        assertFalse(device.isDisabled(null, "camera"));
        assertTrue(FunSettings.getAll().isEmpty());

        // logoff closes the main screen, forgets the user id, opens RegisterActivity and makes
        // TradeService stop itself.
        server.send("u1", "{\"cmd\":\"logoff\"}");
        Host.waitFor("log off", main::isFinishing);
        assertNull(Config.getString(Config.USER_ID, null));
        RegisterActivity register = (RegisterActivity) Host.startNextActivity();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Robolectric does not destroy a service on stopSelf, so the test does, then waits until
        // the server drops the old link before registering again.
        Host.stopTradeService(service);
        Host.waitFor("old link closed", () -> !server.isConnected("u1"));

        // From here the server accepts SN0001 as u-new, and the new link and settings must use
        // that id.
        server.acceptDevice("SN0001", "u-new");
        register.findViewById(R.id.bn_active_device).performClick();
        Host.waitFor("register again", register::isFinishing);
        MainActivity again = (MainActivity) Host.startNextActivity();
        service = Host.runTradeService();
        Host.waitFor("new link", () -> server.isConnected("u-new"));
        server.send("u-new", SETTINGS);
        Host.waitFor("settings for the new id", () -> state(again).equals("状态：管控中（门店A）"));
    }

    private static void pull(View layout, float distance) {
        // Drag straight down at x=100 from y=10 in two moves and a release, 50 ms apart; distance
        // 400 moves to y=210, then y=410.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 10 + distance / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 10 + distance, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 10 + distance, 0));
    }

    @Test
    public void networkConnectedAgainKeepsOneLink() throws Exception {
        // On a device the network broadcast arrives while the first link is still opening.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        service = Host.runTradeService();
        Intent connected = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // The info goes in the extra named networkInfo, the key of
        // ConnectivityManager.EXTRA_NETWORK_INFO.
        connected.putExtra("networkInfo", ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(connected);
        // Two links opened in total but only one still open: the reconnect replaced the first link
        // instead of adding a second.
        Host.waitFor("one link", () -> server.getOpenedCount() == 2 && server.getOpenCount() == 1);
        Thread.sleep(300);
        Host.waitFor("device connected again", () -> ReflectionHelpers.<Boolean>getField(service.get(), "mConnected"));

        // From here the server answers a settings query with SETTINGS instead of pushing it.
        server.setSettings(SETTINGS);
        // Asks for a TradeService start as the screen would, then delivers the recorded intent to
        // the running service, whose query must travel on the new link.
        TradeService.start(main, 2);
        service.withIntent(Host.nextTradeServiceStart()).startCommand(0, 2);
        Host.waitFor("settings queried on the new link", () -> state(main).equals("状态：管控中（门店A）"));
    }

    @Test
    public void webSocketServiceEndsWithoutListening() {
        // Ended before it was bound and initialised, and ended after a pause.
        Robolectric.buildService(WebSocketService.class).create().destroy();
        ServiceController<WebSocketService> paused = Robolectric.buildService(WebSocketService.class).create();
        // Passes if neither destroy throws, with or without init having run.
        paused.get().init();
        paused.get().pause();
        paused.destroy();
    }

    @Test
    public void pullToRefreshAsksTheServerAndEnds() throws Exception {
        MainActivity main = openMain();
        View layout = main.findViewById(R.id.mRefreshLayout);
        View list = main.findViewById(R.id.mSettingsView);
        server.setSettings(SETTINGS);

        pull(layout, 400);
        // The list stays pulled down while refreshing, so translationY above 0 shows a refresh
        // began.
        assertTrue(list.getTranslationY() > 0);
        // Delivers the start the pull asked for; the server's answer ends the refresh and sets the
        // status.
        service.withIntent(Host.nextTradeServiceStart()).startCommand(0, 2);
        Host.waitFor("refresh ended", () -> list.getTranslationY() == 0);
        assertEquals("状态：管控中（门店A）", state(main));

        // With the server closed, the second refresh must still end within waitFor's ten seconds
        // though no answer can come.
        server.close();
        Host.waitFor("link dropped", () -> !server.isConnected("u1"));
        Thread.sleep(300);
        pull(layout, 400);
        assertTrue(list.getTranslationY() > 0);
        service.withIntent(Host.nextTradeServiceStart()).startCommand(0, 3);
        Host.waitFor("refresh ended without server", () -> list.getTranslationY() == 0);
    }

    @Test
    public void hourlyPasswordEndsManagement() throws Exception {
        MainActivity main = openMain();
        server.send("u1", SETTINGS);
        Host.waitFor("settings", () -> device.isDisabled(null, "camera"));

        // A wrong password shows a toast and keeps the main screen.
        enterPassword(main, "000");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // The right password is derived from serial SN0001 set in setUp; it closes the screen,
        // allows the camera and asks for TradeService to stop.
        enterPassword(main, DeviceUtils.calcPasswordBySN("SN0001"));
        assertTrue(main.isFinishing());
        assertFalse(device.isDisabled(null, "camera"));
        assertEquals(TradeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Stopping alone does not destroy the service in Robolectric, so the test does, and clears
        // service so tearDown does not destroy it twice.
        Host.stopTradeService(service);
        service = null;
        // One unbound connection, from TradeService letting go of WebSocketService.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        Host.waitFor("link closed", () -> !server.isConnected("u1"));
    }

    private static void enterPassword(MainActivity main, String password) {
        View logo = main.findViewById(R.id.iv_device_logo);
        // Five taps on the device logo open the password dialog.
        for (int i = 0; i < 5; i++) {
            logo.performClick();
        }
        Host.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_password)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    @Test
    public void bootStartsTheServiceWhichLaunchesTheBootApp() throws Exception {
        // A launcher activity is installed and a FUN_BOOT_APP function naming it is stored as a
        // command extra before boot.
        ComponentName bootApp = installApp("com.example.boot", Intent.CATEGORY_LAUNCHER);
        Fun fun = Fun.newFunValue(ApiManager.FUN_BOOT_APP, "com.example.boot");
        fun.type = Fun.TYPE_COMMAND_EXTRA;
        FunSettings.saveAll(Collections.singletonList(fun));

        // The boot broadcast makes the app ask for a TradeService start; running it launches the
        // boot app.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idle();
        service = Host.runTradeService();
        assertEquals(bootApp, shadowOf(app).getNextStartedActivity().getComponent());

        // Without a saved user id boot must ask for no service start; clearing the earlier records
        // makes null mean nothing new.
        Config.remove(Config.USER_ID);
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void mainScreenSetsTheInstallSourceTrustList() {
        // Creating the main screen alone sets the install source trust list for the admin
        // component to exactly one package.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(Collections.singletonList("com.abc123"),
                new DevicePackageManager().getInstallPackageSourceWhiteList(ApiManager.getInstance().getAdminName()));
    }
}
