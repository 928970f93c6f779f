/*
 * Keeps one instance of each SDK dialog kind: login, loading spinner, permission hint, SSL error,
 * upgrade check, upgrade notice, anti-addiction tip and exit prompt. Dialogs are built with
 * XiPuDialog builders from string resources looked up by name. Most create and show paths dismiss
 * the earlier instance of the same kind, if it is showing, before replacing the field. The login
 * and spinner dialogs are reused while they belong to the same activity. Spinner show and dismiss
 * calls are posted to the UI thread of XiPuUtil.mActivity and do nothing while it is null. The
 * create methods return dialogs unshown, so the caller must call show().
 */
package com.valtavo.msdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.webkit.SslErrorHandler;

import com.startobj.util.common.SOCommonUtil;
import com.valtavo.msdk.callback.XiPuDialogCallback;
import com.valtavo.msdk.custom.dialog.XiPuDialog;
import com.valtavo.msdk.custom.dialog.XiPuLoadingProgressDialog;
import com.valtavo.msdk.custom.dialog.XiPuLoginDialog;
import com.valtavo.msdk.custom.dialog.XiPuWithImageDialog;
import com.valtavo.msdk.model.QuitModel;
import com.valtavo.msdk.model.UpgradeModel;
import com.valtavo.msdk.permission.permission.PermissionUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DialogUtil {

    /**
     * Lazily created by getInstance(); there is one shared instance for the whole process.
     */
    private static DialogUtil mInstance = null;

    /**
     * Each dialog field holds the last dialog of its kind, so a later create or show can dismiss
     * it and releaseDialog() can reach it. No field is set back to null after a dismissal.
     */
    private XiPuLoginDialog mXiPuLoginDialog;
    private XiPuDialog mPermissionListHintDialog;
    private XiPuLoadingProgressDialog mXiPuLoadingProgressDialog;
    private XiPuDialog mCheckUpgradeDialog;
    private XiPuDialog mUpgradeDialog;
    private XiPuDialog mAntiAddictionDialog;
    private XiPuDialog mExitDialog;
    private XiPuWithImageDialog mExitWithImageDialog;
    private AlertDialog mSSLHintDialog;
    /**
     * Pending auto-dismiss for the spinner. Each showProgressDialog call cancels it and may
     * replace it.
     */
    private Timer mProgressTimer;

    /**
     * The second null check runs inside the class lock, so two threads that both pass the first
     * check do not each build an instance.
     */
    public static DialogUtil getInstance() {
        if (null == mInstance) {
            synchronized (DialogUtil.class) {
                if (null == mInstance) {
                    mInstance = new DialogUtil();
                }
            }
        }
        return mInstance;
    }

    public void showSDKLoginView(Activity activity) {
        // Builds a new login dialog when none exists or when the existing one was made for another
        // activity, found by comparing the base context of its ContextWrapper. Otherwise the same
        // dialog is refreshed with obtainLastUserInfo() and shown again.
        if (mXiPuLoginDialog == null || ((ContextWrapper) mXiPuLoginDialog.getContext()).getBaseContext() != activity) {
            // Dismisses the old dialog before the field is replaced, so it does not stay on screen
            // with no reference left to reach it.
            releaseDialog(mXiPuLoginDialog);
            mXiPuLoginDialog = new XiPuLoginDialog(activity);
        } else {
            mXiPuLoginDialog.obtainLastUserInfo();
        }
        mXiPuLoginDialog.show();
    }

    /**
     * Does nothing until showSDKLoginView has created a login dialog. After that it forwards to
     * whichever dialog was built last.
     */
    public void runLoginDialog() {
        if (mXiPuLoginDialog != null) {
            mXiPuLoginDialog.runDialog();
        }
    }

    /**
     * The delay is in milliseconds. A value of 0 or less leaves the spinner up until
     * dismissProgressDialog is called. The whole body runs on the UI thread, so callers may call
     * this from any thread.
     */
    public void showProgressDialog(final Context context, final boolean cancelable, final long delay) {
        if (XiPuUtil.mActivity != null) {
            XiPuUtil.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Uses the same reuse rule as the login dialog: a new spinner is built only
                    // when none exists or the current one belongs to a different context.
                    if (mXiPuLoadingProgressDialog == null || ((ContextWrapper) mXiPuLoadingProgressDialog.getContext()).getBaseContext() != context) {
                        releaseDialog(mXiPuLoadingProgressDialog);
                        mXiPuLoadingProgressDialog = new XiPuLoadingProgressDialog(context);
                    }
                    mXiPuLoadingProgressDialog.setCancelable(cancelable);
                    // A spinner that is already showing is not shown again. Only its cancelable
                    // flag and its timer change.
                    if (!mXiPuLoadingProgressDialog.isShowing()) {
                        mXiPuLoadingProgressDialog.show();
                    }
                    // Cancels the earlier timer so an older deadline cannot close this newer
                    // showing. For example, a call with 1000 ms followed 500 ms later by one with
                    // 5000 ms would otherwise be dismissed at the 1000 ms mark.
                    if (mProgressTimer != null) {
                        mProgressTimer.cancel();
                    }
                    if (delay > 0) {
                        mProgressTimer = new Timer();
                        // The TimerTask runs on the Timer's background thread. It calls
                        // dismissProgressDialog, which posts the dismissal back to the UI thread.
                        mProgressTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                            }
                        }, delay);
                    }
                }
            });
        }
    }

    /**
     * Dismissing does not cancel mProgressTimer, so a pending task may later call this again. That
     * is harmless, because dismissing a dialog that is not showing has no effect.
     */
    public void dismissProgressDialog() {
        if (XiPuUtil.mActivity != null) {
            XiPuUtil.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mXiPuLoadingProgressDialog != null) {
                        mXiPuLoadingProgressDialog.dismiss();
                    }
                }
            });
        }
    }

    public void showPermissionListHintDialog(final Context context, List<String> permission, final XiPuDialogCallback dialogCallback) {
        // Builds a new non-cancelable dialog on every call. Its message is the hint text followed
        // by the names PermissionUtils returns for the given permissions. The single button is
        // wired through setCancel and setNegativeButton.
        mPermissionListHintDialog = new XiPuDialog.Builder(context)
                .setCancelable(false)
                .setTitle(SOCommonUtil.S(context, "xp_permission_prompt"))
                .setMessage(SOCommonUtil.S(context, "xp_permission_hint") + PermissionUtils.getInstance().getPermissionNames(permission))
                .setCancel(SOCommonUtil.S(context, "xp_permission_agree_continue"))
                .setNegativeButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // onConfirm runs only after the dialog has been dismissed. The dialog has
                        // no other exit, because it cannot be cancelled.
                        dialogCallback.onConfirm();
                    }
                })
                .create();
        mPermissionListHintDialog.show();
    }

    public void showSSlErrorDialog(final Context context, final SslErrorHandler handler) {
        // Dismisses any earlier SSL prompt so that only one prompt is open for each error.
        releaseDialog(mSSLHintDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(SOCommonUtil.getRes4Str(context, "xp_notification_error_ssl_cert_invalid"));
        // Both buttons share this listener, so either choice calls SslErrorHandler.cancel(), and
        // the page load with the bad certificate does not proceed.
        DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.cancel();
            }
        };
        builder.setPositiveButton("是", cancel);
        builder.setNegativeButton("否", cancel);
        mSSLHintDialog = builder.create();
        mSSLHintDialog.show();
    }

    public XiPuDialog createCheckUpgradeDialog(Activity activity, Handler handler) {
        releaseDialog(mCheckUpgradeDialog);
        XiPuDialog.Builder builder = createCheckUpgradeBuilder(activity, handler);
        mCheckUpgradeDialog = builder.create();
        return mCheckUpgradeDialog;
    }

    public XiPuDialog createUpgradeDialog(Activity activity, UpgradeModel model) {
        releaseDialog(mUpgradeDialog);
        XiPuDialog.Builder builder = createUpgradeBuilder(activity, model);
        mUpgradeDialog = builder.create();
        return mUpgradeDialog;
    }

    public XiPuDialog createAntiAddictionDialog(Context context, String tips, int isActive, Handler activeHandler) {
        releaseDialog(mAntiAddictionDialog);
        XiPuDialog.Builder builder = createAntiAddictionBuilder(context, tips, isActive, activeHandler);
        mAntiAddictionDialog = builder.create();
        return mAntiAddictionDialog;
    }

    /**
     * Uses the image variant when the remote config carries a quit_config, and the text-only
     * variant otherwise. Either way the caller gets a Dialog to show.
     */
    public Dialog createExitDialog(Activity activity, Handler handler) {
        Dialog dialog;
        if (ParamUtil.getConfigModel() != null && ParamUtil.getConfigModel().getQuit_config() != null) {
            dialog = createExitWithImageDialog(activity, handler, ParamUtil.getConfigModel().getQuit_config());
        } else {
            dialog = createExitNoImageDialog(activity, handler);
        }
        return dialog;
    }

    private XiPuDialog createExitNoImageDialog(Activity activity, Handler handler) {
        releaseDialog(mExitDialog);
        XiPuDialog.Builder builder = createExitBuilder(activity, handler);
        mExitDialog = builder.create();
        return mExitDialog;
    }

    private XiPuWithImageDialog createExitWithImageDialog(Activity activity, Handler handler, QuitModel model) {
        releaseDialog(mExitWithImageDialog);
        XiPuWithImageDialog.Builder builder = createExitWithImageBuilder(activity, handler, model);
        mExitWithImageDialog = builder.create(model);
        return mExitWithImageDialog;
    }

    /**
     * Builds a non-cancelable dialog whose only button retries the upgrade check. The retry shows
     * the spinner, asks NetworkUtil for the upgrade info with the caller's handler, and then
     * closes this dialog.
     */
    private XiPuDialog.Builder createCheckUpgradeBuilder(final Activity activity, final Handler handler) {
        XiPuDialog.Builder builder = new XiPuDialog.Builder(activity);
        builder.setTitle(SOCommonUtil.S(activity, "xp_title_checkupgrade"))
                .setMessage(SOCommonUtil.S(activity, "xp_checkupgrade_failed"))
                .setMessageGravity(Gravity.CENTER)
                .setCancel(SOCommonUtil.S(activity, "xp_tautology"))
                .setCancelable(false);
        builder.setNegativeButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The spinner is non-cancelable and its 1000 ms timer closes it one second later,
                // whether or not the upgrade request has answered by then.
                DialogUtil.getInstance().showProgressDialog(activity, false, 1000);
                NetworkUtil.getInstance().upgrade(activity, handler);
                dialog.dismiss();
            }
        });
        return builder;
    }

    private XiPuDialog.Builder createUpgradeBuilder(final Activity activity, final UpgradeModel model) {
        XiPuDialog.Builder builder = new XiPuDialog.Builder(activity);
        // The title and body come straight from the UpgradeModel.
        builder.setTitle(model.getTitle())
                .setMessage(model.getDescription())
                .setCancel(SOCommonUtil.S(activity, "xp_confirm"))
                .setCancelable(false);
        // The button opens the download URL with ACTION_VIEW but never dismisses the dialog.
        // Because the dialog is also non-cancelable, it stays up after the browser or store has
        // been launched.
        builder.setNegativeButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse(model.getDownloadUrl());
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                activity.startActivity(intent);
            }
        });
        return builder;
    }

    private XiPuDialog.Builder createAntiAddictionBuilder(Context context, String tips, final int isActive, final Handler handle) {
        XiPuDialog.Builder builder = new XiPuDialog.Builder(context);
        builder.setTitle(SOCommonUtil.S(context, "xp_dialog_tip"))
                .setMessage(tips)
                .setCancel(SOCommonUtil.S(context, "xp_confirm"))
                .setCancelable(false);
        builder.setNegativeButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With isActive 0 the button only closes the tip. With any other value, such as 1,
                // the dialog stays open and sends message 4008 to the handler, if one was given.
                if (isActive == 0) {
                    dialog.dismiss();
                } else {
                    if (handle != null) {
                        handle.sendEmptyMessage(4008);
                    }
                }
            }
        });
        return builder;
    }

    private XiPuDialog.Builder createExitBuilder(Activity activity, final Handler handler) {
        XiPuDialog.Builder builder = new XiPuDialog.Builder(activity);
        // Text-only exit prompt. It is cancelable, so the back key or an outside tap also closes
        // it.
        builder.setMessage(SOCommonUtil.S(activity, "xp_is_exit"))
                .setMessageGravity(Gravity.CENTER)
                .setConfirm(SOCommonUtil.S(activity, "xp_yes"))
                .setCancel(SOCommonUtil.S(activity, "xp_no"))
                .setCancelable(true);
        // The confirm button does not dismiss the dialog. It only sends message 4004 to the
        // handler, and nothing happens when the handler is null.
        builder.setPositiveButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (handler != null) {
                    handler.sendEmptyMessage(4004);
                }
            }
        });
        builder.setNegativeButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder;
    }

    private XiPuWithImageDialog.Builder createExitWithImageBuilder(Activity activity, final Handler handler, QuitModel model) {
        XiPuWithImageDialog.Builder builder = new XiPuWithImageDialog.Builder(activity);
        // Has the same button behaviour as createExitBuilder, with different labels. The QuitModel
        // content is applied later, by create(model).
        builder.setCancel(SOCommonUtil.S(activity, "xp_continue_game"))
                .setConfirm(SOCommonUtil.S(activity, "xp_quit_game"))
                .setCancelable(true)
                .setPositiveButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (handler != null) {
                            handler.sendEmptyMessage(4004);
                        }
                    }
                })
                .setNegativeButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        return builder;
    }

    /**
     * Safe to call with null, and it touches only dialogs that are currently showing.
     */
    private void releaseDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Dismisses every tracked dialog that is showing. The references are kept, so the later reuse
     * checks in showSDKLoginView and showProgressDialog still apply.
     */
    public void releaseDialog() {
        releaseDialog(mXiPuLoginDialog);
        releaseDialog(mPermissionListHintDialog);

        releaseDialog(mXiPuLoadingProgressDialog);

        releaseDialog(mCheckUpgradeDialog);
        releaseDialog(mUpgradeDialog);
        releaseDialog(mAntiAddictionDialog);
        releaseDialog(mExitDialog);
        releaseDialog(mExitWithImageDialog);

        releaseDialog(mSSLHintDialog);
    }
}
