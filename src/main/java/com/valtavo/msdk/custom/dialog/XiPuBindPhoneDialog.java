/*
 * A modal dialog that binds a phone number to the logged-in account in two server steps: the user
 * requests a verification code for a number, then submits the number with the code. sendVerifyCode
 * checks the input, builds a countdown timer and starts it only after the server replies with a
 * message, so the send button stays disabled for the countdown. Dismissing the dialog or calling
 * resetView cancels the timer and restores the button. bindPhone submits the code; on success it
 * stores the phone on the cached user model, clears the per-user "don't remind" flag and reports
 * onConfirm. Only the callback constructor shows the skip option, which can record that flag.
 */
package com.valtavo.msdk.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.startobj.util.check.SOCheckUtil;
import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.http.SOCallBack;
import com.startobj.util.http.SOHttpConnection;
import com.startobj.util.http.SOJsonMapper;
import com.startobj.util.http.SORequestParams;
import com.startobj.util.http.SOServertReturnErrorException;
import com.startobj.util.log.SOLogUtil;
import com.startobj.util.network.SONetworkUtil;
import com.startobj.util.toast.SOToastUtil;
import com.valtavo.msdk.callback.XiPuDialogCallback;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.model.ConfigModel;
import com.valtavo.msdk.util.DialogUtil;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.SPUtil;
import com.valtavo.msdk.util.SystemUiUtils;
import com.valtavo.msdk.util.XiPuUtil;

import java.util.HashMap;

/**
 * Name: XiPuBindPhoneDialog
 * Description: 绑定手机号码
 */
public class XiPuBindPhoneDialog extends Dialog {

    private static final String TAG = XiPuBindPhoneDialog.class.getName();
    private Context mContext;
    private TextView mTitle;
    private TextView mConfirm;
    private TextView mJump;
    private TextView mSendCode;
    private RelativeLayout userServiceRLayout;
    private RelativeLayout mRemindLayout;
    private CheckBox checkBox;
    private EditText mPhone;
    private EditText mCode;
    private ImageButton mCancel;
    /**
     * Null when built with the one-argument constructor; every use checks for null first.
     */
    private XiPuDialogCallback mDialogListener;

    public XiPuBindPhoneDialog(@NonNull Context context) {
        super(context, SOCommonUtil.getRes4Sty(context, "xp_NavigateDialog"));
        this.mContext = context;
    }

    /**
     * Field initializers run before constructor bodies, so the callback constructor's true
     * survives; initView reads it to show or hide the skip link and the remind row.
     */
    private Boolean isShowJump = false;

    public XiPuBindPhoneDialog(@NonNull Context context, XiPuDialogCallback listener) {
        super(context, SOCommonUtil.getRes4Sty(context, "xp_NavigateDialog"));
        this.mContext = context;
        this.mDialogListener = listener;
        this.isShowJump = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first because initView finds views in it, and initListener
        // attaches handlers to the views initView stored.
        setContentView(SOCommonUtil.getRes4Lay(mContext, "xp_layout_dialog_bind_phone"));
        initView();
        initListener();
    }

    private void initView() {
        mTitle = (TextView) findViewById(SOCommonUtil.getRes4Id(mContext, "xp_tv_login_title_name"));
        mCancel = (ImageButton) findViewById(SOCommonUtil.getRes4Id(mContext, "xp_ib_login_back_newgame_back"));
        userServiceRLayout = (RelativeLayout) findViewById(SOCommonUtil.getRes4Id(mContext, "user_service_root"));
        mPhone = (EditText) findViewById(SOCommonUtil.getRes4Id(mContext, "xp_et_bind_phone"));
        mCode = (EditText) findViewById(SOCommonUtil.getRes4Id(mContext, "xp_et_bind_code"));
        mSendCode = (TextView) findViewById(SOCommonUtil.getRes4Id(mContext, "xp_tv_bind_sendcode"));
        mRemindLayout = (RelativeLayout) findViewById(SOCommonUtil.getRes4Id(mContext, "xp_layout_bind_phone_remind"));
        mConfirm = (TextView) findViewById(SOCommonUtil.getRes4Id(mContext, "xp_tv_bind_phone_confirm"));
        mJump = (TextView) findViewById(SOCommonUtil.getRes4Id(mContext, "xp_tv_bind_phone_jump"));
        checkBox = (CheckBox) findViewById(SOCommonUtil.getRes4Id(mContext, "xp_cb_bind_phone_remind"));

        mTitle.setText(mContext.getString(SOCommonUtil.getRes4Str(mContext, "xp_title_bind_phone")));
        mCancel.setVisibility(View.VISIBLE);
        // With no listener the skip link is removed, while the remind row is only INVISIBLE and
        // keeps its space in the layout.
        if (isShowJump) {
            mJump.setVisibility(View.VISIBLE);
            mRemindLayout.setVisibility(View.VISIBLE);
        } else {
            mJump.setVisibility(View.GONE);
            mRemindLayout.setVisibility(View.INVISIBLE);
        }

        // When no config is loaded, the service row keeps whatever visibility the layout file
        // gives it.
        final ConfigModel config = ParamUtil.getConfigModel();
        if (config != null) {
            if (!TextUtils.isEmpty(config.getService_url())) {
                userServiceRLayout.setVisibility(View.VISIBLE);
                userServiceRLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(config.getService_url());
                        intent.setData(content_url);
                        XiPuUtil.mActivity.startActivity(intent);
                    }
                });
            } else {
                userServiceRLayout.setVisibility(View.GONE);
            }
        }

        // Back key and outside touches are ignored, so the dialog closes only through the close
        // button, skip, a successful bind or an explicit dismiss.
        setCancelable(false);
    }

    private void initListener() {
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mDialogListener != null) {
                    mDialogListener.onCancel();
                }
            }
        });

        mSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerifyCode(mPhone.getText().toString());
            }
        });

        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindPhone(mPhone.getText().toString(), mCode.getText().toString());
            }
        });

        mJump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored against the current username; skipping reports onConfirm to
                // the callback, not onCancel.
                if (checkBox.isChecked()) {
                    SPUtil.setNotRemindBindPhone(mContext, ParamUtil.getUserModel().getUsername());
                }
                dismiss();
                if (mDialogListener != null) {
                    mDialogListener.onConfirm();
                }
            }
        });

        // Every dismissal path passes through here, so a running countdown is cancelled and the
        // send button restored whenever the dialog closes.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // 停止计时器
                timeCancel();
            }
        });
    }

    /**
     * 重置字段
     */
    public void resetView() {
        // Needs onCreate to have run, since the field references are null until initView assigns
        // them.
        mPhone.setText("");
        mCode.setText("");
        mPhone.requestFocus();
        // 停止计时器
        timeCancel();
    }

    /**
     * 绑定手机
     *
     * @param phone      手机号码
     * @param verifyCode 验证码
     */
    private void bindPhone(final String phone, String verifyCode) {
        // Checks run in order (network, empty phone, empty code) and the first failure shows a
        // toast and sends nothing; unlike sendVerifyCode, the phone format is not checked here.
        if (!SONetworkUtil.isNetworkAvailable(mContext)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_network"));
            return;
        }

        if (TextUtils.isEmpty(phone)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_bind_phone_empty"));
            return;
        }

        if (TextUtils.isEmpty(verifyCode)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_bind_phone_code_empty"));
            return;
        }

        DialogUtil.getInstance().showProgressDialog(mContext, false, 0);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("app_id", ParamUtil.getAppID());
        params.put("platform", ParamUtil.getPlatform());
        params.put("accesstoken", ParamUtil.getAccessToken());
        params.put("phone", phone.trim());
        params.put("verify_code", verifyCode);

        SORequestParams entity = new SORequestParams(XiPuConfigInfo.BINDPHONE_URL, params);
        SOHttpConnection.get(XiPuUtil.mActivity, entity, new SOCallBack.SOCommonCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                SOLogUtil.d(TAG, result);
                try {
                    // A server-reported error arriving as SOServertReturnErrorException is shown
                    // with its own message in the catch below; any other exception shows the
                    // generic server-error text.
                    String[] messages = SOJsonMapper.fromJson(result);
                    // An empty message array ends handling quietly: the phone is not saved, the
                    // flag is kept and the dialog stays open.
                    if (messages.length == 0)
                        return;
                    SOToastUtil.showShort(messages[0]);

                    // The cached user model is updated first and the user list is then written out
                    // through ParamUtil so the stored entry carries the phone.
                    ParamUtil.getUserModel().setPhone(phone);
                    ParamUtil.saveUserEntityList(XiPuUtil.mActivity);

                    // Once bound, the "don't remind" entry for this username is removed.
                    SPUtil.removeNotRemindBindPhone(mContext, ParamUtil.getUserModel().getUsername());

                    dismiss();
                    if (mDialogListener != null) {
                        mDialogListener.onConfirm();
                    }
                } catch (Exception e) {
                    SOLogUtil.e(TAG, e.toString());
                    if (e instanceof SOServertReturnErrorException) {
                        SOToastUtil.showShort(e.getMessage());
                    } else {
                        SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_server_error"));
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onHttpError(Throwable ex, boolean isOnCallback) {
                // HTTP and response-code errors only toast; the dialog stays open so the user can
                // retry.
                SOToastUtil.showShort("bindPhone() onHttpError: (" + ex.getMessage() + ")");
            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException ex) {
                SOToastUtil.showShort("bindPhone() onCodeError: (" + ex.getMessage() + ")");
            }

            @Override
            public void onFinished() {
                // Runs after the outcome callbacks, so the progress dialog is closed on success
                // and on error alike.
                DialogUtil.getInstance().dismissProgressDialog();
            }
        });
    }

    /**
     * 发送验证码
     *
     * @param phone 手机号码
     */
    private void sendVerifyCode(final String phone) {
        // Same order as bindPhone, plus a mobile-number format check before anything is sent.
        if (!SONetworkUtil.isNetworkAvailable(mContext)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_network"));
            return;
        }

        if (TextUtils.isEmpty(phone)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_phone_empty"));
            return;
        }

        if (!SOCheckUtil.isMobileNO(phone)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_phone_invalid"));
            return;
        }

        // The timer is only built here; it starts in onSuccess. If the request fails, the
        // unstarted timer simply waits and the next tap builds a new one.
        sendTimer(); // 创建计时器

        DialogUtil.getInstance().showProgressDialog(mContext, true, 0);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("app_id", ParamUtil.getAppID());
        params.put("platform", ParamUtil.getPlatform());
        params.put("phone", phone.trim());

        SORequestParams entity = new SORequestParams(XiPuConfigInfo.SENDVERIFYCODE_URL, params);
        SOHttpConnection.get(XiPuUtil.mActivity, entity, new SOCallBack.SOCommonCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    String[] messages = SOJsonMapper.fromJson(result);
                    SOLogUtil.d(TAG, messages.toString());
                    if (messages.length == 0)
                        return;
                    if (mTimer != null) { // 关闭或重置后计时器已清除
                        mTimer.start();
                        // Disabling the button blocks another request until onFinish or timeCancel
                        // re-enables it through timeClear.
                        mSendCode.setEnabled(false);
                    }
                    SOToastUtil.showShort(messages[0]);
                } catch (Exception e) {
                    SOLogUtil.e(TAG, e.toString());
                    if (e instanceof SOServertReturnErrorException) {
                        SOToastUtil.showShort(e.getMessage());
                    } else {
                        SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_server_error") + "(" + e.getMessage() + ")");
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onHttpError(Throwable ex, boolean isOnCallback) {
                SOToastUtil.showShort("sendVerifyCode() onHttpError: (" + ex.getMessage() + ")");
            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException ex) {
                SOToastUtil.showShort("sendVerifyCode() onCodeError: (" + ex.getMessage() + ")");
            }

            @Override
            public void onFinished() {
                DialogUtil.getInstance().dismissProgressDialog();
            }
        });
    }

    /**
     * 验证码重发定时器
     */
    private long mMillis = 60000;
    private CountDownTimer mTimer;

    private void sendTimer() {
        // Ticks every 1000 ms, counting down from the value mMillis holds when the timer is built.
        mTimer = new CountDownTimer(mMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mMillis = millisUntilFinished;
                // Integer division drops the fraction: 45300 ms left gives "45秒后重发".
                String remainText = millisUntilFinished / 1000 + "秒后重发";
                mSendCode.setText(remainText);
            }

            @Override
            public void onFinish() {
                // The natural end re-enables the button and resets the duration through the same
                // path as a cancel.
                timeClear();
            }
        };

    }

    /**
     * 停止计时
     */
    private void timeCancel() {
        // Does nothing when no timer exists, so dismiss and resetView can call it any number of
        // times.
        if (mTimer == null) {
            return;
        }
        mTimer.cancel();
        timeClear();
    }

    /**
     * 重置定时器
     */
    private void timeClear() {
        // Skips the view updates when the views have not been looked up yet.
        if (mSendCode != null) {
            mSendCode.setEnabled(true);
            mSendCode.setText(SOCommonUtil.S(mContext, "xp_send_verify_code"));
        }
        mMillis = 60000;
        // Clearing the reference is what the check in sendVerifyCode's onSuccess tests, so a reply
        // that arrives after close or reset starts no countdown.
        mTimer = null;
    }


    @Override
    public void show() {
        try {
            // 隐藏状态栏、导航栏
            SystemUiUtils.getInstance().hideSystemUi(this);
            super.show();
            // A window flagged FLAG_NOT_FOCUSABLE cannot take keyboard input, so the flag is
            // cleared after showing to let the text fields get focus.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        } catch (Exception e) {
            // Any exception while showing is only logged, so the dialog may silently fail to
            // appear.
            SOLogUtil.e(TAG, "show()" + e.getMessage());
        }
    }
}
