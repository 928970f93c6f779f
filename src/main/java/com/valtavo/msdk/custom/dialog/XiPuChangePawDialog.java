/*
 * A modal dialog that changes the logged-in player's password. checkEdit checks the three fields
 * locally and then calls changePaw, which posts the old and new passwords along with the common
 * request parameters. On success the new password goes into the cached user model. The SDK's
 * floating menu and marquee are hidden, the login state in ParamUtil is cleared and the game is
 * told through changeAccount. The dialog then closes and reports onConfirm; the close button
 * reports onCancel.
 */
package com.valtavo.msdk.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.http.SOCallBack;
import com.startobj.util.http.SOHttpConnection;
import com.startobj.util.http.SOJsonMapper;
import com.startobj.util.http.SORequestParams;
import com.startobj.util.http.SOServertReturnErrorException;
import com.startobj.util.log.SOLogUtil;
import com.startobj.util.network.SONetworkUtil;
import com.startobj.util.toast.SOToastUtil;
import com.valtavo.msdk.XiPuSDK;
import com.valtavo.msdk.callback.XiPuDialogCallback;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.manager.marquee.XiPuMarqueeManager;
import com.valtavo.msdk.model.ConfigModel;
import com.valtavo.msdk.util.DialogUtil;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.SystemUiUtils;
import com.valtavo.msdk.util.XiPuUtil;

import java.util.HashMap;

/**
 * Name: XiPuChangePawDialog
 * Description: 玩家修改密码
 */
public class XiPuChangePawDialog extends Dialog {

    private static final String TAG = XiPuChangePawDialog.class.getName();
    private Context mContext;
    private TextView mTitle;
    private TextView mConfirm;
    private EditText mOldPaw;
    private EditText mNewPaw;
    private EditText mSureNewPaw;
    private ImageButton mCancel;
    private RelativeLayout userServiceRLayout;
    /**
     * Null when built with the one-argument constructor; every use checks for null first.
     */
    private XiPuDialogCallback mDialogListener;

    public XiPuChangePawDialog(@NonNull Context context) {
        super(context, SOCommonUtil.getRes4Sty(context, "xp_NavigateDialog"));
        this.mContext = context;
    }

    public XiPuChangePawDialog(@NonNull Context context, XiPuDialogCallback listener) {
        super(context, SOCommonUtil.getRes4Sty(context, "xp_NavigateDialog"));
        this.mContext = context;
        this.mDialogListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up views in it, and initListener needs the
        // views initView stored.
        setContentView(SOCommonUtil.getRes4Lay(mContext, "xp_layout_dialog_change_paw"));
        initView();
        initListener();
    }

    private void initView() {
        mCancel = (ImageButton) findViewById(SOCommonUtil.getRes4Id(mContext, "xp_ib_login_back_newgame_back"));
        mTitle = (TextView) findViewById(SOCommonUtil.getRes4Id(mContext, "xp_tv_login_title_name"));
        mOldPaw = (EditText) findViewById(SOCommonUtil.getRes4Id(mContext, "xp_old_paw"));
        mNewPaw = (EditText) findViewById(SOCommonUtil.getRes4Id(mContext, "xp_et_new_paw"));
        mSureNewPaw = (EditText) findViewById(SOCommonUtil.getRes4Id(mContext, "xp_ed_sure_new_paw"));
        mConfirm = (TextView) findViewById(SOCommonUtil.getRes4Id(mContext, "xp_tv_confirm_change_paw"));

        mCancel.setVisibility(View.VISIBLE);
        mTitle.setText(mContext.getString(SOCommonUtil.getRes4Str(mContext, "xp_tip_change_password")));

        userServiceRLayout = (RelativeLayout) findViewById(SOCommonUtil.getRes4Id(mContext, "user_service_root"));
        // When no config is loaded, the service row keeps the visibility the layout file gives it.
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

        // Back key and outside touches are ignored, so only the close button, a successful change
        // or an explicit dismiss closes the dialog.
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

        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkEdit();
            }
        });
    }

    /**
     * 重置字段
     */
    public void resetView() {
        // Needs onCreate to have run, since the field references are null until initView assigns
        // them.
        mOldPaw.setText("");
        mNewPaw.setText("");
        mSureNewPaw.setText("");
        mOldPaw.requestFocus();
    }

    /**
     * 验证输入
     */
    private void checkEdit() {
        // Checks run in order (network, old, new and confirm fields empty, then new equals
        // confirm) and the first failure toasts and stops; for example "abc" against "abd" shows
        // the mismatch tip and sends nothing. No length or format rule applies, and the old
        // password may equal the new one.
        if (!SONetworkUtil.isNetworkAvailable(mContext)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_network"));
            return;
        }
        if (TextUtils.isEmpty(mOldPaw.getText().toString())) {
            SOToastUtil.showShort(mContext.getString(SOCommonUtil.getRes4Str(mContext, "xp_tip_old_password_empty")));
            return;
        }
        if (TextUtils.isEmpty(mNewPaw.getText().toString())) {
            SOToastUtil.showShort(mContext.getString(SOCommonUtil.getRes4Str(mContext, "xp_tip_new_password_empty")));
            return;
        }
        if (TextUtils.isEmpty(mSureNewPaw.getText().toString())) {
            SOToastUtil.showShort(mContext.getString(SOCommonUtil.getRes4Str(mContext, "xp_tip_sure_new_password_empty")));
            return;
        }
        if (!TextUtils.equals(mNewPaw.getText().toString(), mSureNewPaw.getText().toString())) {
            SOToastUtil.showShort(mContext.getString(SOCommonUtil.getRes4Str(mContext, "xp_tip_new_password_inconsistent")));
            return;
        }
        changePaw();
    }

    /**
     * 修改密码
     */
    private void changePaw() {
        DialogUtil.getInstance().showProgressDialog(mContext, false, 0);

        // Starts from the common parameter map; a key put here replaces any same key already in
        // it. The request is sent by POST.
        HashMap<String, String> params = ParamUtil.getCommonParams(mContext);
        params.put("app_id", ParamUtil.getAppID());
        params.put("accesstoken", ParamUtil.getAccessToken());
        // Passwords are sent exactly as typed, without trimming.
        params.put("old_password", mOldPaw.getText().toString());
        params.put("new_password", mNewPaw.getText().toString());

        SORequestParams entity = new SORequestParams(XiPuConfigInfo.CHANGE_PASSWORD, params);
        SOLogUtil.d(TAG, "changePaw() url: " + XiPuConfigInfo.CHANGE_PASSWORD);
        SOHttpConnection.post(XiPuUtil.mActivity, entity, new SOCallBack.SOCommonCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    String[] messages = SOJsonMapper.fromJson(result);
                    // 提示成功
                    if (messages.length != 0) {
                        // Unlike the bind dialog, an empty message array does not stop handling:
                        // the password update and logout below still run.
                        SOToastUtil.showShort(messages[0]);
                    }
                    // 更新新密码
                    ParamUtil.getUserModel().setPassword(mNewPaw.getText().toString());
                    ParamUtil.saveUserEntityList(XiPuUtil.mActivity);
                    // 隐藏悬浮窗
                    XiPuSDK.getInstance().hideBallMenu();
                    XiPuMarqueeManager.getInstance().setMarqueeStatus(false);
                    // 账号登出
                    ParamUtil.setIsStart(false);
                    ParamUtil.setIsActivate(false);
                    ParamUtil.setLoginRoleEntity(null);
                    ParamUtil.setIsRunIdentityJob(false);
                    // 通知游戏
                    XiPuSDK.getInstance().getCallback().changeAccount();
                    dismiss();
                    if (mDialogListener != null) {
                        mDialogListener.onConfirm();
                    }
                } catch (Exception e) {
                    SOLogUtil.e(TAG, e.toString());
                    // If an exception is thrown partway through, the steps above it have already
                    // taken effect; only the toast follows.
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
                // Errors only toast, so the dialog stays open with the entered values for a retry.
                SOToastUtil.showShort("onHttpError: (" + ex.getMessage() + ")");
            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException ex) {
                SOToastUtil.showShort("onCodeError: (" + ex.getMessage() + ")");
            }

            @Override
            public void onFinished() {
                // Runs after the outcome callbacks, so the progress dialog closes on success and
                // on error alike.
                DialogUtil.getInstance().dismissProgressDialog();
            }
        });
    }


    @Override
    public void show() {
        try {
            // 隐藏状态栏、导航栏
            SystemUiUtils.getInstance().hideSystemUi(this);
            super.show();
            // A window flagged FLAG_NOT_FOCUSABLE cannot take keyboard input, so the flag is
            // cleared after showing to let the password fields get focus.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        } catch (Exception e) {
            // Any exception while showing is only logged, so the dialog may silently fail to
            // appear.
            SOLogUtil.e(TAG, "show()" + e.getMessage());
        }
    }
}
