/*
 * Reports which of a dialog's two choices the user picked: cancel or confirm.
 */
package com.valtavo.msdk.callback;

/**
 * 对话框回调
 */
public interface XiPuDialogCallback {

    void onCancel();

    void onConfirm();
}
