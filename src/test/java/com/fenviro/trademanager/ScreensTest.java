/*
 * Opens the main, device-info, about, agreement and register screens under Robolectric, with the
 * device already registered as user u1 with serial SN0001. The tap helper clicks a view, lets
 * Host.idle run, and returns the activity started next through Host.startNextActivity, so each
 * test walks from one screen to the next. The last test calls AppUtils.installApp directly and
 * inspects the intent it starts.
 */
package com.fenviro.trademanager;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenviro.trademanager.activity.AboutActivity;
import com.fenviro.trademanager.activity.AgreementActivity;
import com.fenviro.trademanager.activity.DeviceInfoActivity;
import com.fenviro.trademanager.activity.MainActivity;
import com.fenviro.trademanager.activity.RegisterActivity;
import com.fenviro.trademanager.common.AppUtils;
import com.fenviro.trademanager.net.NetUtils;
import com.fenviro.trademanager.widget.TitleLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private Application app;

    @Before
    public void setUp() {
        app = Host.reset();
        // Lets the device-info screen read the IMEIs set on the telephony shadow.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Sets up user u1 with serial SN0001, so the device-info text ends with that serial.
        Host.registered("u1", "SN0001");
    }

    private static Activity tap(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        Host.idle();
        return Host.startNextActivity();
    }

    @Test
    public void deviceInfoShowsTheDevice() throws Exception {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Two slots; the screen joins their IMEIs with "; ".
        shadowOf(tm).setImei(0, "861234567890123");
        shadowOf(tm).setImei(1, "861234567890999");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity info = tap(main, R.id.bn_device_details);
        assertTrue(info instanceof DeviceInfoActivity);
        String text = ((TextView) info.findViewById(R.id.tv_info)).getText().toString();
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        // The resolution is printed with the longer side first, for example 1920×1080 for a
        // 1080-wide, 1920-high display; the text after "（" is not checked.
        int longer = Math.max(dm.widthPixels, dm.heightPixels);
        int shorter = Math.min(dm.widthPixels, dm.heightPixels);
        assertTrue(text, text.startsWith("型号：" + Build.MODEL + "\n品牌：" + Build.BRAND + "\n主板：" + Build.BOARD
                + "\n设备：" + Build.DEVICE + "\n产品：" + Build.PRODUCT + "\n分辨率：" + longer + "×" + shorter + "（"));
        // The tail is a blank line, then IMEIs, SN, and MAC and IP as NetUtils reports them, each
        // line ending in a newline.
        assertTrue(text, text.endsWith("\n\nIMEI：861234567890123; 861234567890999\nSN：SN0001\nMAC："
                + NetUtils.getMacAddr() + "\nIP：" + NetUtils.getIpAddr() + "\n"));
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheAgreement() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity about = tap(main, R.id.iv_about);
        assertTrue(about instanceof AboutActivity);
        assertEquals("版本号：1.0.3", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        Activity agreement = tap(about, R.id.tv_agreement);
        // The agreement screen loads a fixed page into its WebView, read back through the shadow's
        // last loaded URL.
        assertEquals("http://app.vendor.example/2020update/agreement/vendor_agreement.html",
                shadowOf((WebView) agreement.findViewById(R.id.mWebView)).getLastLoadedUrl());

        // The title bar is the first child of the WebView's parent; clicking its image children
        // must finish the agreement screen.
        TitleLayout title = (TitleLayout) ((ViewGroup) agreement.findViewById(R.id.mWebView).getParent()).getChildAt(0);
        for (int i = 0; i < title.getChildCount(); i++) {
            if (title.getChildAt(i) instanceof ImageView) title.getChildAt(i).performClick();
        }
        assertTrue(agreement.isFinishing());
    }

    @Test
    public void registerScreenOpensTheAgreement() throws Exception {
        // Clears the user id that setUp stored before the register screen is built directly.
        com.fenviro.trademanager.common.Settings.userId = null;
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertTrue(tap(register, R.id.tv_agreement) instanceof AgreementActivity);
    }

    @Test
    public void installAppOpensTheInstallerThroughTheFileProvider() throws Exception {
        File apk = new File(app.getFilesDir(), "update.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            // Two bytes are enough, since only the intent is checked, never the package contents.
            out.write(new byte[]{0x50, 0x4b});
        }
        assertTrue(AppUtils.installApp(app, apk));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The file under filesDir is exposed through the FileProvider authority as
        // "files/update.apk", so the installer receives a content URI rather than a file path.
        assertEquals("content://com.fenviro.trademanager.FileProvider/files/update.apk", intent.getData().toString());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The read grant lets the installer open that content URI.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
