package com.fenviro.trademanager;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.fenviro.stub.ManagementServer;
import com.fenviro.trademanager.activity.LaunchActivity;
import com.fenviro.trademanager.activity.RegisterActivity;
import com.fenviro.trademanager.api.ApiManager;
import com.fenviro.trademanager.api.SharedPreferenceUtil;
import com.fenviro.trademanager.application.Config;
import com.fenviro.trademanager.common.FunSettings;
import com.fenviro.trademanager.common.Settings;
import com.fenviro.trademanager.common.TradeService;
import com.fenviro.trademanager.common.WebSocketService;
import com.fenviro.trademanager.net.UrlConstants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in the tests, as Android would do it: fresh app state for each test, creating the
 * activities and services the app asks for, and running the main looper while waiting.
 */
public class Host {
    private static ServiceController<WebSocketService> webSocketService;

    /**
     * The app's statics outlive a test in Robolectric's sandbox: point them at this test's app.
     */
    public static Application reset() {
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(Config.class, "mPrefs", null);
        ReflectionHelpers.setStaticField(FunSettings.class, "mPrefs", null);
        ReflectionHelpers.setStaticField(ApiManager.class, "mInstance", null);
        Config.init(app);
        FunSettings.init(app);
        ApiManager.init(app);
        ApiManager.getInstance().restore(app);
        Settings.userId = null;
        return app;
    }

    /**
     * The management server stand-in on 127.0.0.1, with the app pointed at it.
     */
    public static ManagementServer startServer() throws java.io.IOException {
        ManagementServer server = new ManagementServer();
        UrlConstants.setServer(server.start());
        return server;
    }

    /**
     * RegisterActivity as the app opens it: LaunchActivity with the agreement accepted.
     */
    public static RegisterActivity openRegister() throws Exception {
        new SharedPreferenceUtil(RuntimeEnvironment.getApplication()).setUserAccepted(true);
        Robolectric.buildActivity(LaunchActivity.class).setup();
        return (RegisterActivity) startNextActivity();
    }

    public static void registered(String userId, String sn) {
        Config.put(Config.USER_ID, userId);
        Settings.userId = userId;
        org.robolectric.shadows.ShadowBuild.setSerial(sn);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        assertTrue("timed out waiting for " + what, false);
    }

    /**
     * Creates the activity the app started last, as Android would.
     */
    public static Activity startNextActivity() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * The next start of TradeService the app asked for (binds are recorded among the starts too).
     */
    public static Intent nextTradeServiceStart() {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertTrue("TradeService not started", intent != null);
        } while (!intent.getComponent().getClassName().equals(TradeService.class.getName()));
        return intent;
    }

    /**
     * Runs the TradeService start the app asked for last, with WebSocketService bound to it.
     */
    public static ServiceController<TradeService> runTradeService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = nextTradeServiceStart();
        webSocketService = Robolectric.buildService(WebSocketService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WebSocketService.class), webSocketService.get().onBind(null));
        ServiceController<TradeService> controller = Robolectric.buildService(TradeService.class, intent).create();
        idle();
        return controller.startCommand(0, 1);
    }

    /**
     * Stops TradeService as Android would on stopService; its unbind then ends WebSocketService.
     */
    public static void stopTradeService(ServiceController<TradeService> controller) {
        controller.destroy();
        if (webSocketService != null) {
            webSocketService.destroy();
            webSocketService = null;
        }
        idle();
    }
}
