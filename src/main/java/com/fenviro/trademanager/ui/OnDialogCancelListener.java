/*
 * Callback fired when a dialog closes; ProgressLoopDlg passes itself as the argument.
 */
package com.fenviro.trademanager.ui;

public interface OnDialogCancelListener {
    void onClose(Object object);
}
