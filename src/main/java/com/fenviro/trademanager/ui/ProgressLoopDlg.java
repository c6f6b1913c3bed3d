/*
 * Shows a compact dialog with no dimming, a transparent background, a message and a looping image
 * animation; UrlRequest attaches one while a request runs. Any dismissal, including UrlRequest's
 * own cancelDialog when the call finishes, runs onDismiss. onDismiss cancels the linked request,
 * stops the animation and tells the listener. Each show builds a new dialog.
 */
package com.fenviro.trademanager.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenviro.trademanager.R;
import com.fenviro.trademanager.net.UrlRequest;

public class ProgressLoopDlg implements DialogInterface.OnDismissListener {
    private Context context;
    private UrlRequest request;
    private AlertDialog mDialog;
    private TextView tv_progress;
    private ImageView iv_progress;
    private View contentView;
    private OnDialogCancelListener onDialogCancelListener;
    private String message;

    public ProgressLoopDlg(Context context) {
        this.context = context;
    }

    public ProgressLoopDlg(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    public void show() {
         /*----------------step1指定Dialog样式-----------------*/
        contentView = LayoutInflater.from(context).inflate(R.layout.progress_dark, null);
        tv_progress = contentView.findViewById(R.id.tv_progress);
        iv_progress = contentView.findViewById(R.id.iv_progress);

        /*----------------step2绑定Builder-----------------*/
        mDialog = new AlertDialog.Builder(context)
                .setView(contentView)
                .create();
        /*----------------step3设置属性-----------------*/
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnDismissListener(this);
        // A message set before show is applied here, because tv_progress exists only after
        // inflation. setMessage handles the case where the dialog is already shown.
        if (message != null) {
            tv_progress.setText(message);
        }

        /*----------------step4设置大小-----------------*/
        if (mDialog != null) {
            // Sizing happens after show, once the content view is attached and has layout params.
            mDialog.show();
            ViewGroup.LayoutParams paramsView = contentView.getLayoutParams();
            paramsView.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            contentView.setLayoutParams(paramsView);
            contentView.requestLayout();
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mDialog.getWindow().setGravity(Gravity.CENTER);
            // Posted so it runs after layout, when getWidth gives the measured content width. The
            // window is then shrunk to that width, e.g. a view 300 px wide gives a window 300 px
            // wide, and dimAmount 0 removes the dark backdrop.
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    // The dialog may already have been dismissed by the time this runs.
                    if (mDialog != null && mDialog.isShowing()) {
                        WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
                        params.width = contentView.getWidth();
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        params.dimAmount = 0.0f;
                        params.gravity = Gravity.CENTER;
                        mDialog.getWindow().setAttributes(params);
                    }
                }
            });
            // 进度条播放动画
            UiUtils.playAnim(iv_progress, true, 0);
        }
    }

    public void setMessage(String message) {
        this.message = message;
        if (tv_progress != null) {
            tv_progress.setText(message);
        }
    }
    /**
     * Requires show to have run first, because mDialog is only created there.
     */
    public void setCancelable(boolean flag) {
        mDialog.setCancelable(flag);
    }

    /**
     * Only a showing dialog is dismissed, so repeated calls are harmless and onDismiss does not
     * fire twice.
     */
    public void cancel() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // 取消请求
        if (request != null) {
            request.cancel();
        }
        // 进度条停止动画
        if (mDialog != null) {
            UiUtils.playAnim(iv_progress, false, 0);
        }
        if (onDialogCancelListener != null) {
            onDialogCancelListener.onClose(this);
        }
    }
    public void setOnDialogCancelListener(OnDialogCancelListener onDialogCancelListener) {
        this.onDialogCancelListener = onDialogCancelListener;
    }

    public void setRequest(UrlRequest request) {
        this.request = request;
    }

    /**
     * Returns true before show has been called and after any dismissal.
     */
    public boolean isCanceled() {
        return mDialog == null || !mDialog.isShowing();
    }
}
