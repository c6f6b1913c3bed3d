/*
 * Forwards dp-to-pixel conversion to UiUtils.dip2px, so both share one formula.
 */
package com.fenviro.trademanager.utils;

import android.content.Context;

import com.fenviro.trademanager.ui.UiUtils;

public class Utils {

    public static int dip2px(Context context, float dpValue) {
        return UiUtils.dip2px(context, dpValue);
    }
}
