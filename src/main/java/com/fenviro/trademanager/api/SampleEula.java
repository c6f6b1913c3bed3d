/*
 * Shows an agreement dialog on the given Activity that can only be closed with its two buttons.
 * Agreeing stores acceptance through SharedPreferenceUtil and then reports true to the listener.
 * Disagreeing stores nothing and reports false. The listener is optional and is set through the
 * chaining setter before show is called.
 */
package com.fenviro.trademanager.api;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.fenviro.trademanager.R;

/**
 * 用户协议对话框：同意后记住，不同意由调用者关闭应用
 */
public class SampleEula {
    private Activity mActivity;
    private OnClickListener mOnClickListener;

    public SampleEula(Activity activity) {
        mActivity = activity;
    }

    public SampleEula setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
        return this;
    }

    public void show() {
        AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .setTitle(R.string.eula_title)
                .setMessage(R.string.eula_content)
                .setPositiveButton(R.string.eula_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Acceptance is stored before the callback runs, so a listener that checks
                        // hasUserAccepted already sees true.
                        new SharedPreferenceUtil(mActivity).setUserAccepted(true);
                        if (mOnClickListener != null) {
                            mOnClickListener.onClick(true);
                        }
                    }
                })
                .setNegativeButton(R.string.eula_disagree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mOnClickListener != null) {
                            mOnClickListener.onClick(false);
                        }
                    }
                })
                .create();
        // 只能通过两个按钮关闭
        dialog.setCancelable(false);
        dialog.show();
    }

    public interface OnClickListener {
        /**
         * isOk is true for the agree button and false for the disagree button.
         */
        void onClick(boolean isOk);
    }
}
