/*
 * Drives device activation end to end under Robolectric against a local management server. Each
 * test resets the app through Host and starts a server, and setUp grants phone-state and storage
 * permissions. A test programs the server's answer, taps activate, and follows the dialogs, toasts
 * or status text that result. Successful paths end in registersAndOpensMain, which waits for the
 * register screen to finish and then checks what was stored and which screen opened. The last two
 * tests feed a hand-built window tree to the accessibility service to cover reading the serial
 * from the Settings status page.
 */
package com.fenviro.trademanager;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenviro.stub.ManagementServer;
import com.fenviro.trademanager.activity.MainActivity;
import com.fenviro.trademanager.activity.RegisterActivity;
import com.fenviro.trademanager.application.Config;
import com.fenviro.trademanager.common.ActionID;
import com.fenviro.trademanager.common.MyAccessibilityService;
import com.fenviro.trademanager.net.UrlConstants;
import com.fenviro.trademanager.utils.AESUtils;
import com.fenviro.trademanager.widget.CustomCheckBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * Application returned by Host.reset; used for its shadow's permission grants, system
     * services, started-activity queue and broadcast list.
     */
    private Application app;
    /**
     * Each test programs this server's answers before tapping, and tearDown closes it after every
     * test.
     */
    private ManagementServer server;

    @Before
    public void setUp() throws Exception {
        app = Host.reset();
        server = Host.startServer();
        // Granted before any screen opens, so the screens find these permissions already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /**
     * Reads a TextView's current text by id; the cast throws ClassCastException if the id names
     * another kind of view.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads an alert dialog's body through the platform message id; a dialog without that view
     * gives a NullPointerException.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Calls Host.idle after the click, so what the click started has had its turn before the
     * caller inspects the screen.
     */
    private void activate(Activity activity) {
        activity.findViewById(R.id.bn_active_device).performClick();
        Host.idle();
    }

    /**
     * Order matters: the stored values are checked only once the register screen is finishing. The
     * serial is stored encrypted, so it is decrypted with AESUtils before comparing, and the next
     * started screen must be MainActivity.
     */
    private void registersAndOpensMain(RegisterActivity activity, String sn, String userId) throws Exception {
        Host.waitFor("register", () -> activity.isFinishing());
        assertEquals(userId, Config.getString(Config.USER_ID, null));
        assertEquals(sn, AESUtils.decrypt(Config.getString(Config.SN, null)));
        assertEquals(MainActivity.class, Host.startNextActivity().getClass());
    }

    @Test
    public void registersWithTheSerialReadFromTheDevice() throws Exception {
        // Overrides the serial that Robolectric's Build reports; the screen shows it in tv_sn
        // behind the "设备SN：" prefix.
        ShadowBuild.setSerial("SN0001");
        server.acceptDevice("SN0001", "u1");
        RegisterActivity activity = Host.openRegister();
        assertEquals("设备SN：SN0001", text(activity, R.id.tv_sn));
        activate(activity);
        // Taken right after the click, while the request is still outstanding, to check the
        // progress dialog's waiting text.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("正在请求，请稍候…", ((TextView) progress.findViewById(R.id.tv_progress)).getText().toString());
        registersAndOpensMain(activity, "SN0001", "u1");
    }

    @Test
    public void agreeBoxEnablesTheButton() throws Exception {
        RegisterActivity activity = Host.openRegister();
        // From the screen's initial state the first click leaves activate disabled and the second
        // enables it again.
        activity.findViewById(R.id.cb_agree).performClick();
        assertTrue(!activity.findViewById(R.id.bn_active_device).isEnabled());
        activity.findViewById(R.id.cb_agree).performClick();
        assertTrue(activity.findViewById(R.id.bn_active_device).isEnabled());

        // A box left in its default unchecked state shows the unchecked image.
        ImageView image = (ImageView) new CustomCheckBox(activity).getChildAt(0);
        // getCreatedFromResId gives the resource the drawable came from, so this compares resource
        // ids rather than pixels.
        assertEquals(R.drawable.ic_unchecked, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void refusalsAndServerErrorsAreShown() throws Exception {
        ShadowBuild.setSerial("SN0002");
        RegisterActivity activity = Host.openRegister();
        // One expected text per refusal status; status 1 maps to index 0, status 3 to index 2.
        String[] texts = {"激活失败：此设备未授权", "激活失败：此设备已停用", "激活失败：设备SN与MAC地址不匹配"};
        for (int status = 1; status <= 3; status++) {
            server.refuseDevice("SN0002", status);
            // Remembered so that the wait below cannot be satisfied by the dialog left over from
            // the previous round.
            Dialog before = ShadowDialog.getLatestDialog();
            activate(activity);
            // All three conditions are needed: the progress dialog is not an AlertDialog with a
            // message, and the last round's status dialog is excluded by identity.
            Host.waitFor("status dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                    && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                    && ShadowDialog.getLatestDialog() != before);
            assertEquals(texts[status - 1], message(ShadowDialog.getLatestDialog()));
        }

        // A second server that answers with an HTML body, which the register parser cannot read,
        // so the status line shows the server-error text.
        try (MockWebServer odd = new MockWebServer()) {
            odd.enqueue(new MockResponse().setBody("<html>busy</html>"));
            odd.start();
            // Redirects the app's requests to this server for the rest of the test.
            UrlConstants.setServer("http://127.0.0.1:" + odd.getPort());
            activate(activity);
            Host.waitFor("server error", () -> text(activity, R.id.tv_status_msg).equals("激活失败：服务器错误"));
        }
        // that server is closed now: the connection is refused
        activate(activity);
        Host.waitFor("network error", () -> text(activity, R.id.tv_status_msg).equals("无法连接服务器，请检查网络"));
        // None of the failures finishes the register screen.
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void noNetworkPostsNothing() throws Exception {
        ShadowBuild.setSerial("SN0003");
        RegisterActivity activity = Host.openRegister();
        // With no active network set on the shadow, the connectivity check fails and a toast is
        // shown instead of a request.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        activate(activity);
        assertEquals("网络未连接，请检查网络设置", ShadowToast.getTextOfLatestToast());
        // Gives any background request time to reach the server, so a zero count means nothing was
        // sent rather than nothing sent yet.
        Thread.sleep(200);
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void registersWithAnSerialTypedByHand() throws Exception {
        // No serial is set on Build here, so the screen shows that it cannot read one.
        server.acceptDevice("SN-HAND-7", "u7");
        RegisterActivity activity = Host.openRegister();
        assertEquals("无法获取设备SN", text(activity, R.id.tv_sn));
        activate(activity);
        // With no serial, activate opens a choice dialog; its negative button leads to manual
        // entry, its positive one to reading from Settings.
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("无法读取设备SN，请选择获取方式", message(choice));
        choice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        // The manual-entry dialog must be a new dialog, not the choice dialog reused.
        assertNotSame(choice, input);
        ((EditText) input.findViewById(R.id.et_sn)).setText("SN-HAND-7");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        registersAndOpensMain(activity, "SN-HAND-7", "u7");
    }

    /**
     * Builds an accessibility node with the given text and attaches the children through its
     * shadow, so calls can be nested into a whole window tree.
     */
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
        // setupService creates the service; the root set on its shadow is the window the service
        // reads when the event arrives.
        MyAccessibilityService service = Robolectric.setupService(MyAccessibilityService.class);
        shadowOf(service).setRootInActiveWindow(root);
        // A window-state-changed event carrying the package name; the tests below show the service
        // acts only when the package is Settings.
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
        // The hint's positive button starts the Settings status page by explicit class name.
        Intent status = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.settings.Settings$StatusActivity", status.getComponent().getClassName());

        // Tree: root, a container, then a label node "序列号" followed by a value node; the service
        // takes the value next to the label as the serial. The old register screen finishes and a
        // new one is started.
        settingsShows(node(null, node(null, node("序列号"), node("SN-A11Y-9"))), "com.android.settings");
        assertTrue(register.isFinishing());
        // The restarted screen registers with the read serial without further taps.
        RegisterActivity restarted = (RegisterActivity) Host.startNextActivity();
        Host.waitFor("register", restarted::isFinishing);
        assertEquals("u9", Config.getString(Config.USER_ID, null));
        assertEquals(MainActivity.class, Host.startNextActivity().getClass());
    }

    @Test
    public void noSerialEntryBroadcastsNothing() {
        // The first window is Settings without the serial label; the second has the label but
        // comes from another package.
        settingsShows(node(null, node(null, node("WLAN"), node("已连接"))), "com.android.settings");
        settingsShows(node(null, node(null, node("序列号"), node("SN-OTHER"))), "com.example.other");
        // Every broadcast sent so far is checked, so other broadcasts may occur without failing
        // the test.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            assertTrue(!ActionID.ACTION_DEVICE_SN_FOUND.equals(intent.getAction()));
        }
    }
}
