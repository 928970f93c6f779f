/*
 * Collects a real name and identity number, checks them locally, sends them with the app ID,
 * platform and access token to the bind-identity endpoint, and on success stores the returned
 * identity status and closes. The back key cannot close the dialog. It closes through the cancel
 * button, the skip image or a successful bind; with a callback set, cancel reports onCancel, and
 * skip and success report onConfirm. The views exist only after onCreate, so resetView and the
 * click handlers depend on it having run. A customer-service entry opens the configured service
 * URL with an ACTION_VIEW intent.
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
import android.widget.ImageView;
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
import com.valtavo.msdk.callback.XiPuDialogCallback;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.custom.json.XPJSONObject;
import com.valtavo.msdk.model.ConfigModel;
import com.valtavo.msdk.util.DialogUtil;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.SystemUiUtils;
import com.valtavo.msdk.util.XiPuUtil;

import java.util.HashMap;

/**
 * 用户身份认证对话框
 */
public class XiPuIdentityDialog extends Dialog {
    private static final String TAG = XiPuIdentityDialog.class.getName();

    private Context mContext;
    private TextView mTitle;
    private ImageButton mCancel;
    private EditText mName;
    private EditText mIdentityCard;
    private TextView mConfirm;
    private ImageView mJump;
    private RelativeLayout userServiceRLayout;

    //是否显示跳过
    private Boolean isShowJump = false;

    /**
     * Null when built with the one-argument constructor, so no button then reports to any
     * callback.
     */
    private XiPuDialogCallback mDialogListener;

    /**
     * Leaves isShowJump false, so the skip image stays hidden whatever the force-identity setting.
     */
    public XiPuIdentityDialog(@NonNull Context context) {
        super(context, SOCommonUtil.getRes4Sty(context, "xp_NavigateDialog"));
        this.mContext = context;
    }

    /**
     * Storing a listener also enables the skip image, subject to the force-identity check in
     * initView.
     */
    public XiPuIdentityDialog(@NonNull Context context, XiPuDialogCallback listener) {
        super(context, SOCommonUtil.getRes4Sty(context, "xp_NavigateDialog"));
        this.mContext = context;
        this.mDialogListener = listener;
        isShowJump = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById lookup there resolves
        // against it.
        setContentView(SOCommonUtil.getRes4Lay(mContext, "xp_layout_dialog_identity"));
        initView();
        initListener();
    }

    private void initView() {
        mTitle = findViewById(SOCommonUtil.getRes4Id(mContext, "xp_tv_login_title_name"));
        mCancel = findViewById(SOCommonUtil.getRes4Id(mContext, "xp_ib_login_back_newgame_back"));
        mName = findViewById(SOCommonUtil.getRes4Id(mContext, "xp_et_bind_identity_name"));
        mIdentityCard = findViewById(SOCommonUtil.getRes4Id(mContext, "xp_et_bind_identity_card"));
        mConfirm = findViewById(SOCommonUtil.getRes4Id(mContext, "xp_tv_bind_identity_confirm"));
        mJump = findViewById(SOCommonUtil.getRes4Id(mContext, "user_identity_jump"));

        mCancel.setVisibility(View.VISIBLE);
        mTitle.setText(SOCommonUtil.getRes4Str(mContext, "xp_bind_identity"));

        userServiceRLayout = findViewById(SOCommonUtil.getRes4Id(mContext, "user_service_root"));

        // Skip shows only when both hold: the listener constructor was used, and
        // ParamUtil.getForceIdentity() returns "0". Any other value, including null, hides it.
        if(isShowJump && "0".equals(ParamUtil.getForceIdentity())) {
            mJump.setVisibility(View.VISIBLE);
        } else {
            mJump.setVisibility(View.GONE);
        }

        //设置客服
        final ConfigModel config = ParamUtil.getConfigModel();
        // With no config the service entry keeps the visibility set in the layout; with a config
        // it shows only when the service URL is non-empty.
        if (config != null) {
            if(!TextUtils.isEmpty(config.getService_url())) {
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

        // Neither the back key nor outside touches can close the dialog, so the buttons and a
        // successful bind are the only exits.
        this.setCancelable(false);
    }

    private void initListener() {
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();

                if(mDialogListener != null) {
                    mDialogListener.onCancel();
                }
            }
        });

        // Skipping reports onConfirm, the same callback as a successful bind, so the two cannot be
        // told apart through this interface.
        mJump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();

                if(mDialogListener != null) {
                    mDialogListener.onConfirm();
                }
            }
        });

        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindIdentity();
            }
        });
    }

    /**
     * Clears both inputs and moves focus to the name field for another attempt. Calling it before
     * onCreate fails because the fields are still null.
     */
    public void resetView() {
        mName.setText("");
        mIdentityCard.setText("");
        mName.requestFocus();
    }

    private void bindIdentity() {
        // Checks run in the order network, name, ID number. The first failure shows a toast and
        // returns before any progress dialog or request. Whitespace-only input passes, because
        // only emptiness is tested.
        if (!SONetworkUtil.isNetworkAvailable(mContext)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_network"));

            return;
        }

        if(TextUtils.isEmpty(mName.getText().toString())) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_hint_name"));

            return;
        }

        if(TextUtils.isEmpty(mIdentityCard.getText().toString())) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_hint_identity_card"));

            return;
        }

        // Shown only after every check has passed; the matching dismissal is in onFinished.
        DialogUtil.getInstance().showProgressDialog(mContext, false, 0);

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("app_id", ParamUtil.getAppID());
        map.put("platform", ParamUtil.getPlatform());
        map.put("accesstoken", ParamUtil.getAccessToken());
        map.put("real_name", mName.getText().toString());
        map.put("identity_no", mIdentityCard.getText().toString());

        // The five parameters go out as a GET request to XiPuConfigInfo.BINDIDENTITY, issued with
        // XiPuUtil.mActivity as the context.
        SORequestParams requestParams = new SORequestParams(XiPuConfigInfo.BINDIDENTITY, map);
        SOHttpConnection.get(XiPuUtil.mActivity, requestParams, new SOCallBack.SOCommonCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    String[] retValues = SOJsonMapper.fromJson(result);
                    // The parsed array is read by position: element 2 must equal "0" for success,
                    // element 1 holds the JSON with identity_status, and element 0 is the message
                    // to toast. Any other status leaves the dialog open with no feedback.
                    if (retValues.length != 0 && "0".equals(retValues[2])) {
                        XPJSONObject xpJSONObject = new XPJSONObject(retValues[1]);
                        // The status is saved before the dialog closes and the callback runs.
                        ParamUtil.setIdentityStatus(xpJSONObject.getStringDef("identity_status"));

                        //显示服务器返回的提示
                        SOToastUtil.showShort(retValues[0]);

                        XiPuIdentityDialog.this.dismiss();

                        if(mDialogListener != null) {
                            mDialogListener.onConfirm();
                        }
                    }
                } catch (Exception ex) {
                    SOLogUtil.e(TAG, ex.toString());

                    // Errors reported by the server show their own message. Any other failure,
                    // such as a parsing error, shows the generic server-error text with the
                    // exception message in parentheses.
                    if(ex instanceof SOServertReturnErrorException) {
                        SOToastUtil.showShort(ex.getMessage());
                    } else {
                        SOToastUtil.showShort(SOCommonUtil.S(mContext,"xp_tip_server_error") +
                                "(" +  ex.getMessage() + ")");
                    }

                    ex.printStackTrace();
                }
            }

            @Override
            public void onHttpError(Throwable throwable, boolean isOnCallback) {
                SOToastUtil.showShort("bindIdentity() onHttpError: (" + throwable.getMessage() + ")");
            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException e) {
                SOToastUtil.showShort("bindIdentity() onCodeError: (" + e.getMessage() + ")");
            }

            @Override
            public void onFinished() {
                // Closes the progress dialog that was opened before the request.
                DialogUtil.getInstance().dismissProgressDialog();
            }
        });
    }

    @Override
    public void show() {
        // Exceptions from hiding the system UI or from showing are logged, not rethrown. The
        // not-focusable flag is cleared after showing so the window can take focus and keyboard
        // input for the text fields.
        try {
            SystemUiUtils.getInstance().hideSystemUi(this);
            super.show();
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }catch (Exception e) {
            SOLogUtil.e(TAG, "show()" + e.getMessage());
        }

    }
}
