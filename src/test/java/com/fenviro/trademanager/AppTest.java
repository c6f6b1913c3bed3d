/*
 * Checks under Robolectric that the manifest's application comes up with its identity and device
 * locks, and that each screen can be created without closing itself. Host.reset gives every test
 * fresh app statics before any check.
 */
package com.fenviro.trademanager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;

import com.fenviro.trademanager.activity.AboutActivity;
import com.fenviro.trademanager.activity.AgreementActivity;
import com.fenviro.trademanager.activity.DeviceInfoActivity;
import com.fenviro.trademanager.activity.LaunchActivity;
import com.fenviro.trademanager.activity.MainActivity;
import com.fenviro.trademanager.activity.RegisterActivity;
import com.fenviro.trademanager.application.TradeApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private Application app;

    @Before
    public void setUp() {
        app = Host.reset();
    }

    @Test
    public void appStartsFromManifestAndHoldsTheLocks() {
        assertTrue(app instanceof TradeApp);
        assertEquals("com.fenviro.trademanager", TradeApp.getApplicationId());
        assertEquals("交易管家", TradeApp.getApplicationName());
        // TradeApp is expected to hold a wake lock and exactly one Wi-Fi lock once created, read
        // from the shadows' records.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        assertEquals(1, shadowOf(wm).getActiveLockCount());
    }

    @Test
    public void everyScreenOpens() {
        Class<?>[] screens = {LaunchActivity.class, RegisterActivity.class, MainActivity.class,
                AboutActivity.class, AgreementActivity.class, DeviceInfoActivity.class};
        for (Class<?> screen : screens) {
            if (screen == MainActivity.class) {
                // MainActivity needs a registered user; the registration stays in place for the
                // screens after it in the loop.
                Host.registered("u1", "SN0001");
            }
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
            // A screen that redirects or closes during setup would be finishing; the message names
            // the screen.
            assertFalse(screen.getSimpleName(), activity.isFinishing());
        }
    }
}
