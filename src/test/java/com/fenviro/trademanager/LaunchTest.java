/*
 * Tests the launch screen: the user agreement dialog comes first, declining closes the app, and
 * accepting routes to registration or, with a saved user id, to the main screen. launch() sets up
 * a fresh LaunchActivity and eula() takes the latest dialog, checking that it shows with the
 * agreement title.
 */
package com.fenviro.trademanager;

import android.app.Application;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.fenviro.trademanager.activity.LaunchActivity;
import com.fenviro.trademanager.activity.MainActivity;
import com.fenviro.trademanager.activity.RegisterActivity;
import com.fenviro.trademanager.application.Config;
import com.fenviro.trademanager.common.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private Application app;

    @Before
    public void setUp() {
        app = Host.reset();
    }

    private LaunchActivity launch() {
        return Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    private static AlertDialog eula() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("用户协议", ((android.widget.TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        return dialog;
    }

    @Test
    public void eulaIsShownUntilAgreedAndDisagreeCloses() {
        LaunchActivity first = launch();
        eula().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        // Declining finishes the activity and starts nothing else.
        assertTrue(first.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Declining is not remembered: the next launch shows the agreement again.
        LaunchActivity second = launch();
        AlertDialog dialog = eula();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertTrue(second.isFinishing());
        // Accepting with no saved user id leads to registration.
        assertEquals(RegisterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        LaunchActivity third = launch();
        // Once accepted, a later launch creates no new dialog, the latest is still the old one,
        // and finishes straight away.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(third.isFinishing());
    }

    @Test
    public void savedUserIdRoutesToMainScreen() {
        // Even with a saved user id the agreement is asked first in a fresh test; accepting then
        // copies the id into Settings.userId and opens MainActivity.
        Config.put(Config.USER_ID, "u42");
        launch();
        eula().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("u42", Settings.userId);
    }
}
