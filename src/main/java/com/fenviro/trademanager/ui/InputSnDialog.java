/*
 * Shows a modal alert with one text field (et_sn) and passes its text to the listener when OK is
 * pressed. Each call to show inflates a fresh layout and dialog and replaces the earlier
 * references. Cancel only closes the dialog, and touching outside does nothing.
 */
package com.fenviro.trademanager.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.fenviro.trademanager.R;

public class InputSnDialog {
    private Context context;
    private OnInputSnListener onInputSnListener;
    private AlertDialog mDialog;
    private EditText et_sn;

    public InputSnDialog(Context context) {
        this.context = context;
    }

    public void show() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_input_sn, null);
        et_sn = contentView.findViewById(R.id.et_sn);

        mDialog = new AlertDialog.Builder(context)
                .setView(contentView)
                .setMessage(R.string.please_input_device_sn)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is passed exactly as typed and may be empty; no trimming or
                        // validation happens here.
                        String sn = et_sn.getText().toString();
                        if (onInputSnListener != null) {
                            onInputSnListener.onInputSn(sn);
                        }
                        // The dialog closes after the listener runs, so a listener that throws
                        // leaves it open.
                        mDialog.cancel();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();

        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    public void setOnInputSnListener(OnInputSnListener onInputSnListener) {
        this.onInputSnListener = onInputSnListener;
    }

    public interface OnInputSnListener {
        void onInputSn(String sn);
    }
}
