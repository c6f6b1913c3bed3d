/*
 * Shows a modal alert with a single password field and hands the entered text to the listener when
 * OK is pressed. Each show builds a new layout and dialog, Cancel only closes it, and touches
 * outside are ignored. The listener setter returns this, so it can be chained before show.
 */
package com.fenviro.trademanager.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.fenviro.trademanager.R;

public class PasswordDialog {
    private Context context;
    private OnPasswordListener onPasswordListener;
    private AlertDialog mDialog;
    private EditText et_password;

    public PasswordDialog(Context context) {
        this.context = context;
    }

    public void show() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_password, null);
        et_password = contentView.findViewById(R.id.et_password);

        mDialog = new AlertDialog.Builder(context)
                .setView(contentView)
                .setMessage(R.string.please_input_password)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is passed as entered, possibly empty, with no trimming or
                        // checks here.
                        String password = et_password.getText().toString();
                        if (onPasswordListener != null) {
                            onPasswordListener.onPassword(password);
                        }
                        // Closed only after the listener returns, so an exception in the listener
                        // leaves the dialog open.
                        mDialog.cancel();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();

        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    public PasswordDialog setOnPasswordListener(OnPasswordListener onPasswordListener) {
        this.onPasswordListener = onPasswordListener;
        return this;
    }

    public interface OnPasswordListener {
        void onPassword(String password);
    }
}
