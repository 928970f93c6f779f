/*
 * Shows a full-screen dialog for resetting a password with a phone number, an SMS verification
 * code and a new password. onCreate inflates the layout, binds views and wires the listeners, and
 * marks the dialog non-cancelable, so the back image button, which dismisses and reports onCancel,
 * is the exit path. The send-code button validates the phone number, prepares a 60-second
 * countdown and asks the server for a code; the countdown only starts if the reply carries a
 * message, and it disables the send button until it ends. Confirm posts the reset request, and on
 * errcode 0 it saves a screen capture of the account, closes this dialog and shows an XiPuDialog
 * whose button reports onConfirm. onStop cancels any countdown and resets the send button and the
 * remaining time.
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
import com.valtavo.msdk.util.SystemUiUtils;
import com.valtavo.msdk.util.XiPuUtil;

import java.util.HashMap;

import org.json.JSONObject;

import static com.startobj.util.common.SOCommonUtil.getRes4Id;
import static com.startobj.util.common.SOCommonUtil.getRes4Lay;
import static com.startobj.util.common.SOCommonUtil.getRes4Str;
import static com.startobj.util.common.SOCommonUtil.getRes4Sty;

public class XiPuForgetPwdDialog extends Dialog {

    private static final String TAG = XiPuForgetPwdDialog.class.getName();

    private Context mContext;
    private TextView titleTv;
    private ImageButton backImgBtn;
    private EditText forgetPhoneEdt;
    private EditText forgetPhoneCodeEdt;
    private EditText forgetPwdEdt;
    private TextView sendCodeTv;
    private TextView confirmForgetPhoneTv;
    private RelativeLayout userServiceRLayout;

    /**
     * Null until sendTimer creates it and null again after timeClear; the send-code success
     * handler checks for null so that a reply arriving after onStop does not start a countdown on
     * a closed dialog.
     */
    private CountDownTimer timer;
    /**
     * Length in milliseconds of the next countdown: onTick overwrites it with the time left and
     * timeClear restores 60 000.
     */
    private long millis = 1000 * 60;
    private XiPuDialog mXiPuDialog;

    private XiPuDialogCallback xiPuDialogCallback;

    /**
     * With this constructor the callback stays null, so closing or a successful reset reports
     * nothing to the caller.
     */
    public XiPuForgetPwdDialog(@NonNull Context context) {
        super(context, getRes4Sty(context, "xp_NavigateDialog"));
        mContext = context;
    }

    public XiPuForgetPwdDialog(@NonNull Context context, XiPuDialogCallback xiPuDialogCallback) {

        super(context, getRes4Sty(context, "xp_NavigateDialog"));
        mContext = context;
        this.xiPuDialogCallback = xiPuDialogCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getRes4Lay(mContext, "xp_layout_dialog_forget_pwd"));
        initViews();
        initListener();

        setCancelable(false);
    }

    private void initViews() {
        titleTv = findViewById(getRes4Id(mContext, "xp_tv_login_title_name"));
        titleTv.setText(getRes4Str(mContext, "xp_forget_password"));
        backImgBtn = findViewById(getRes4Id(mContext, "xp_ib_login_back_newgame_back"));
        backImgBtn.setVisibility(View.VISIBLE);

        forgetPhoneEdt = findViewById(getRes4Id(mContext, "xp_et_forget_phone"));
        forgetPhoneCodeEdt = findViewById(getRes4Id(mContext, "xp_et_forget_code"));
        forgetPwdEdt = findViewById(getRes4Id(mContext, "xp_ed_forget_phone_pwd"));

        sendCodeTv = findViewById(getRes4Id(mContext, "xp_tv_forget_sendcode"));
        confirmForgetPhoneTv = findViewById(getRes4Id(mContext, "xp_tv_forget_phone_confirm"));

        // The service row is shown only when a config exists with a non-empty service URL; with no
        // config its visibility is left as the layout defines it. A click opens the URL with
        // ACTION_VIEW through XiPuUtil.mActivity rather than the dialog's own context.
        userServiceRLayout = findViewById(getRes4Id(mContext, "user_service_root"));
        ConfigModel config = ParamUtil.getConfigModel();
        if (null != config) {
            if (!TextUtils.isEmpty(config.getService_url())) {
                userServiceRLayout.setVisibility(View.VISIBLE);
                userServiceRLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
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
    }

    private void initListener() {
        // Dismisses before notifying, so the callback runs with this dialog already closed.
        backImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (xiPuDialogCallback != null) {
                    xiPuDialogCallback.onCancel();
                }
            }
        });

        sendCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Field texts are read at click time, so edits made after a previous send are
                // used.
                sendVerifyCode(forgetPhoneEdt.getText().toString());
            }
        });

        confirmForgetPhoneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forgetForSetNewPwd(forgetPhoneEdt.getText().toString(), forgetPhoneCodeEdt.getText().toString(), forgetPwdEdt.getText().toString());
            }
        });
    }

    /**
     * 通过手机验证码设置新密码
     *
     * @param phone      手机号
     * @param verifyCode 验证码
     * @param psw        新密码
     */
    private void forgetForSetNewPwd(final String phone, String verifyCode, final String psw) {

        if (!SONetworkUtil.isNetworkAvailable(mContext)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_network"));
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_phone_empty"));
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_code_empty"));
            return;
        }
        if (TextUtils.isEmpty(psw)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_password_empty"));
            return;
        }

        // Disabled so repeated taps cannot send duplicate requests; onFinished enables it again.
        confirmForgetPhoneTv.setEnabled(false);
        DialogUtil.getInstance().showProgressDialog(mContext, false, 0);

        HashMap<String, String> map = ParamUtil.getCommonParams(mContext);
        map.put("app_id", ParamUtil.getAppID());
        map.put("verify_code", verifyCode);
        // Only the phone number is trimmed; the code and password are sent exactly as typed.
        map.put("phone", phone.trim());
        map.put("newpwd", psw);

        SORequestParams params = new SORequestParams(XiPuConfigInfo.FORGET_PWD_URL, map);
        SOHttpConnection.post(XiPuUtil.mActivity, params, new SOCallBack.SOCommonCallBack<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    // Its return value is not used; any exception it throws skips the rest and
                    // reaches the catch below, where a SOServertReturnErrorException's message is
                    // shown as it is and other errors are appended to the generic server-error
                    // text.
                    SOJsonMapper.fromJson(result);
                    JSONObject jsonObject = new JSONObject(result);
                    SOLogUtil.e(XiPuUtil.TAG, jsonObject.toString());
                    int errCode = jsonObject.getInt("errcode");
                    // A non-zero errcode takes no action here: the dialog stays open with the
                    // inputs kept, and only onFinished runs.
                    if (errCode == 0) {

                        try {
                            // Wrapped separately so that a failed capture neither blocks the
                            // dismiss and success dialog nor shows a server-error toast.
                            XiPuUtil.screenCapture(XiPuUtil.mActivity, phone, psw);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The success dialog is non-cancelable and has only the cancel-side
                        // button, labelled with xp_confirm and highlighted by the Builder's
                        // default state, so that button is the only way to close it.
                        dismiss();
                        XiPuDialog.Builder builder = new XiPuDialog.Builder(mContext);
                        builder.setTitle("修改密码成功")
                                .setMessage("账号密码已保存至个人相册，请注意保管")
                                .setCancel(SOCommonUtil.S(mContext, "xp_confirm"))
                                .setCancelable(false);

                        builder.setNegativeButton(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The caller is told before the success dialog is dismissed.
                                if (xiPuDialogCallback != null) {
                                    xiPuDialogCallback.onConfirm();
                                }
                                dialog.dismiss();
                            }
                        });

                        mXiPuDialog = builder.create();
                        mXiPuDialog.show();

                    }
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
            public void onHttpError(Throwable ex, boolean isOnCallBack) {
                SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_server_error") + "(" + ex.getMessage() + ")");
            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException ex) {
                SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_server_error") + "(" + ex.getMessage() + ")");
            }

            @Override
            public void onFinished() {
                // Hides the progress dialog and re-enables the confirm button disabled before the
                // request.
                DialogUtil.getInstance().dismissProgressDialog();
                confirmForgetPhoneTv.setEnabled(true);
            }
        });
    }


    /**
     * 发送验证码
     *
     * @param phone
     */
    private void sendVerifyCode(String phone) {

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
        sendTimer();
        DialogUtil.getInstance().showProgressDialog(mContext, true, 0);

        // A plain map sent by GET, without the common parameters that the reset request adds.
        HashMap<String, String> map = new HashMap<>();
        map.put("app_id", ParamUtil.getAppID());
        map.put("platform", ParamUtil.getPlatform());
        map.put("phone", phone.trim());

        SORequestParams params = new SORequestParams(XiPuConfigInfo.SENDVERIFYCODE_URL, map);
        SOHttpConnection.get(XiPuUtil.mActivity, params, new SOCallBack.SOCommonCallBack<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    String[] messages = SOJsonMapper.fromJson(result);
                    SOLogUtil.d(TAG, messages.toString());
                    // An empty message array starts no countdown and shows no toast; otherwise the
                    // first message is shown and focus moves to the code field.
                    if (messages.length != 0) {
                        if (timer != null) { // 对话框已关闭时计时器已清除
                            timer.start();
                            sendCodeTv.setEnabled(false);
                        }
                        forgetPhoneEdt.clearFocus();
                        forgetPwdEdt.clearFocus();
                        forgetPhoneCodeEdt.requestFocus();
                        SOToastUtil.showShort(messages[0]);
                    }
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
            public void onHttpError(Throwable ex, boolean isOnCallBack) {
                SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_server_error") + "(" + ex.getMessage() + ")");
            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException ex) {
                SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_server_error") + "(" + ex.getMessage() + ")");
            }

            @Override
            public void onFinished() {
                DialogUtil.getInstance().dismissProgressDialog();
            }
        });
    }

    /**
     * Clears all three fields and focuses the phone field; it does not stop a running countdown.
     */
    public void resetView() {
        forgetPhoneEdt.setText("");
        forgetPhoneCodeEdt.setText("");
        forgetPwdEdt.setText("");
        forgetPhoneEdt.requestFocus();
    }

    // 创建倒计时，在验证码发送成功后才启动
    private void sendTimer() {

        // Ticks once per second and shows the whole seconds left, truncated by integer division;
        // for example, 45 300 ms left displays as 45.
        timer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                XiPuForgetPwdDialog.this.millis = millisUntilFinished;
                String strRemain = (millisUntilFinished / 1000) + "秒后重发";
                sendCodeTv.setText(strRemain);
            }

            @Override
            public void onFinish() {
                // On a natural finish the button is re-enabled and relabelled, and millis returns
                // to 60 000 for the next send.
                timeClear();
            }
        };
    }

    /**
     * Returns early when no countdown was created, so calling it twice is harmless.
     */
    private void timeCancel() {
        if (timer == null) {
            return;
        }
        timer.cancel();
        timeClear();
    }

    private void timeClear() {
        // Guarded because onStop can run before initViews has bound the button.
        if (sendCodeTv != null) {
            sendCodeTv.setEnabled(true);
            sendCodeTv.setText(SOCommonUtil.S(mContext, "xp_send_verify_code"));
        }

        millis = 1000 * 60;
        timer = null;
    }

    public EditText getForgetPhoneEdt() {
        return forgetPhoneEdt;
    }

    /**
     * Stopping here keeps the countdown from ticking on a closed dialog, and the reset means
     * reopening starts a fresh 60 seconds.
     */
    @Override
    protected void onStop() {
        super.onStop();
        timeCancel();
    }

    /**
     * Hides the system UI before showing and clears the not-focusable flag after, in the same way
     * as XiPuDialog.show(); exceptions are logged and not rethrown.
     */
    @Override
    public void show() {
        try {
            SystemUiUtils.getInstance().hideSystemUi(this);
            super.show();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } catch (Exception e) {
            SOLogUtil.e(TAG, "show()" + e.getMessage());
        }
    }
}
