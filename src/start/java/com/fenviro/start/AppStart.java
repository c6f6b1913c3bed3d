/*
 * Drives one cold start of the app under Robolectric and reports what the user would first see.
 * start() brings up the local server, resolves and sets up the launcher activity, and runs queued
 * main-thread work, then walks the views with collectText and draws screen and showing dialog into
 * one bitmap.
 */
package com.fenviro.start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenviro.stub.ManagementServer;
import com.fenviro.trademanager.net.UrlConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, as a device would: the management server stand-in runs on 127.0.0.1
 * and UrlConstants points at it, Robolectric creates TradeApp from the manifest, and the manifest's
 * launcher activity is launched. Prints the text of the first screen and its open dialog, saves
 * them as target/start.png, and ends. Not a test: run with `mvn -q -Pstart test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The server is closed when start() ends, also when a step throws.
        try (ManagementServer server = new ManagementServer()) {
            // Set before the activity is built, so requests made during its creation already go to
            // the local server.
            UrlConstants.setServer(server.start());
            Application app = RuntimeEnvironment.getApplication();
            // Null if the manifest declares no launcher activity, and then getComponent fails.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> launcher =
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // Runs work the activity posted to the main thread during setup, so a dialog shown
            // that way is up before views are read.
            shadowOf(Looper.getMainLooper()).idle();

            View screen = activity.getWindow().getDecorView();
            // The most recent dialog of the whole run; it is used only if still showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            StringBuilder out = new StringBuilder("应用：" + app.getClass().getName() + "\n");
            out.append("第一个界面 ").append(launcher.getSimpleName()).append("：");
            collectText(screen, out);
            // A view never laid out is 0 by 0 and createBitmap rejects zero sizes, so each side is
            // at least 1 pixel.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            screen.draw(canvas);
            if (dialog != null && dialog.isShowing()) {
                View dialogView = dialog.getWindow().getDecorView();
                out.append("\n打开的对话框：");
                collectText(dialogView, out);
                // Centres the dialog: with a 480-pixel-wide bitmap and a 320-wide dialog it is
                // shifted 80 pixels right.
                canvas.translate((bitmap.getWidth() - dialogView.getWidth()) / 2f,
                        (bitmap.getHeight() - dialogView.getHeight()) / 2f);
                dialogView.draw(canvas);
            }
            File png = new File("target/start.png");
            try (FileOutputStream stream = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            out.append("\n画面已存为 ").append(png.getAbsolutePath());
            System.out.println(out);
        }
    }

    private static void collectText(View view, StringBuilder out) {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Depth-first in child order; buttons and edit fields count as TextViews too, and empty
        // text adds no line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
