package com.fenviro.trademanager;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.fenviro.stub.ManagementServer;
import com.fenviro.trademanager.activity.MainActivity;
import com.fenviro.trademanager.activity.RegisterActivity;
import com.fenviro.trademanager.application.Config;
import com.fenviro.trademanager.common.ActionID;
import com.fenviro.trademanager.common.MyAccessibilityService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccessibilityTest {
    private Application app;
    private ManagementServer server;

    @Before
    public void setUp() throws Exception {
        app = Host.reset();
        server = Host.startServer();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    private static AccessibilityNodeInfo node(String text, AccessibilityNodeInfo... children) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setText(text);
        for (AccessibilityNodeInfo child : children) {
            shadowOf(node).addChild(child);
        }
        return node;
    }

    /**
     * The service sees the Settings app showing the given window.
     */
    private static void settingsShows(AccessibilityNodeInfo root, String pkg) {
        MyAccessibilityService service = Robolectric.setupService(MyAccessibilityService.class);
        shadowOf(service).setRootInActiveWindow(root);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        service.onAccessibilityEvent(event);
        Host.idle();
    }

    @Test
    public void serialReadFromTheStatusScreenRegisters() throws Exception {
        server.acceptDevice("SN-A11Y-9", "u9");
        RegisterActivity register = Host.openRegister();

        register.findViewById(R.id.bn_active_device).performClick();
        Host.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        AlertDialog hint = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("请打开系统设置中的“状态信息”页面，应用将自动读取设备SN",
                ((TextView) hint.findViewById(android.R.id.message)).getText().toString());
        hint.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        Intent status = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.settings.Settings$StatusActivity", status.getComponent().getClassName());

        settingsShows(node(null, node(null, node("序列号"), node("SN-A11Y-9"))), "com.android.settings");
        assertTrue(register.isFinishing());
        RegisterActivity restarted = (RegisterActivity) Host.startNextActivity();
        Host.waitFor("register", restarted::isFinishing);
        assertEquals("u9", Config.getString(Config.USER_ID, null));
        assertEquals(MainActivity.class, Host.startNextActivity().getClass());
    }

    @Test
    public void noSerialEntryBroadcastsNothing() {
        settingsShows(node(null, node(null, node("WLAN"), node("已连接"))), "com.android.settings");
        settingsShows(node(null, node(null, node("序列号"), node("SN-OTHER"))), "com.example.other");
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            assertTrue(!ActionID.ACTION_DEVICE_SN_FOUND.equals(intent.getAction()));
        }
    }
}
