/*
 * Small display helpers for converting dp to pixels, reading the full screen size, and spinning an
 * image.
 */
package com.fenviro.trademanager.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.fenviro.trademanager.bean.Size;

public class UiUtils {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The +0.5 rounds to the nearest pixel for positive values; for example, 10 dp at density
        // 2.75 is 27.5 + 0.5, which gives 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 屏幕的真实像素大小（含状态栏和导航栏），取不到时返回null
     */
    public static Size getPhysicalScreenSize(Context context) {
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            // getRealMetrics includes the status and navigation bars, unlike getMetrics.
            wm.getDefaultDisplay().getRealMetrics(dm);
            return new Size(dm.widthPixels, dm.heightPixels);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 让图片绕中心不停旋转，play为false时停止
     *
     * @param duration 转一圈的毫秒数，0为默认的1秒
     */
    public static void playAnim(ImageView view, boolean play, int duration) {
        if (view == null) return;
        if (play) {
            // Both pivots at 0.5 of the view's own size put the rotation centre in the middle of
            // the image.
            RotateAnimation anim = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // Zero and negative durations both fall back to 1000 ms.
            anim.setDuration(duration > 0 ? duration : 1000);
            anim.setRepeatCount(Animation.INFINITE);
            // A linear interpolator keeps the speed constant, so there is no slowdown at the end
            // of each turn.
            anim.setInterpolator(new LinearInterpolator());
            view.startAnimation(anim);
        } else {
            view.clearAnimation();
        }
    }
}
