/*
 * Builds an AlertDialog with a title, a message and one positive button, shows it at once and
 * returns it so the caller can keep or dismiss it. The two four-argument overloads do the
 * building, one from text and one from string resource ids. The shorter overloads pass the
 * R.string.ok label and, when no title is given, the R.string.dialog_title resource.
 */
package com.fenviro.trademanager.utils;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import com.fenviro.trademanager.R;

public class DialogUtils {
    public static AlertDialog show(Activity context, CharSequence title, CharSequence msg, int confirmresid) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(confirmresid, null)
                .create();
        dialog.show();
        return dialog;
    }

    public static AlertDialog show(Activity context, int titleId, int msgId, int confirmresid) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(titleId)
                .setMessage(msgId)
                .setPositiveButton(confirmresid, null)
                .create();
        dialog.show();
        return dialog;
    }
    public static AlertDialog show(Activity context, CharSequence title, CharSequence msg) {
        return show(context, title, msg, R.string.ok);
    }

    public static AlertDialog show(Activity context, int titleId, int msgId) {
        return show(context, titleId, msgId, R.string.ok);
    }

    public static AlertDialog show(Activity context, CharSequence msg) {
        // The title resource is resolved to text here so that the CharSequence overload can be
        // used.
        return show(context, context.getString(R.string.dialog_title), msg, R.string.ok);
    }

    public static AlertDialog show(Activity context, int msgId) {
        return show(context, R.string.dialog_title, msgId, R.string.ok);
    }

}
