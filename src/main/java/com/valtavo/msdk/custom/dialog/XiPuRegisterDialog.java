/*
 * A non-cancelable registration dialog with two modes: phone registration with an SMS verification
 * code, and account registration prefilled with random credentials fetched from the network.
 * onCreate inflates the layout, initViews binds the views and the customer-service link,
 * initListener wires the clicks, and chooseRegisterView shows the layout for registerType, so
 * registerType must be non-null by then. Each register action checks its input, posts to the
 * server, and on success copies the returned user and config into ParamUtil, dismisses this dialog
 * and opens a confirmation dialog that reports through the callback. A CountDownTimer kept in
 * fields throttles code resends and is cleared in onStop.
 */
package com.valtavo.msdk.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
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
import com.valtavo.msdk.callback.XiPuRandomAccountCallback;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.custom.json.XPJSONObject;
import com.valtavo.msdk.model.AnnouncementModel;
import com.valtavo.msdk.model.BallMenuModel;
import com.valtavo.msdk.model.ConfigModel;
import com.valtavo.msdk.model.MarqueeModel;
import com.valtavo.msdk.model.UserModel;
import com.valtavo.msdk.util.DialogUtil;
import com.valtavo.msdk.util.NetworkUtil;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.SPUtil;
import com.valtavo.msdk.util.SystemUiUtils;
import com.valtavo.msdk.util.XiPuUtil;

import java.util.HashMap;
import java.util.List;

public class XiPuRegisterDialog extends Dialog {

    /**
     * Log tag for this class; some callbacks log under XiPuUtil.TAG instead.
     */
    private static final String TAG = XiPuRegisterDialog.class.getName();

    private EditText registerAccountEdt,registerAccountPwdEdt;//正常注册
    private EditText registerPhoneEdt,registerPhonePwdEdt,registerPhoneCodeEdt;//快速注册
    private TextView confirmAccountRegisterTv, agreeProtocolAccountTv;//正常注册
    private TextView sendPhoneCodeTv,confirmPhoneRegisterTv, agreeProtocolPhoneTv;//快速注册
    private CheckBox agreeProtocolAccountCb, agreeProtocolPhoneCb;//正常注册，快速注册勾选按钮
    private ImageButton backImgBtn;

    private RelativeLayout userServiceRLayout;

    //显示正常注册界面内容
    private RelativeLayout oneKeyRegisterRootRLayout;
    //显示快速注册界面内容
    private RelativeLayout phoneRegisterRootRLayout;
    //显示阅读用户协议
    private RelativeLayout userAgreementRLayout;
    private TextView showUserAgreementTv;//显示用户协议内容
    private ImageView closeUserAgreementImg;//关闭用户协议界面
    private TextView titleTv;//标头

    private Context mContext;

    private ScrollView userAgreementScrollView;//显示用户协议内容，超过一页时，可以滑动

    /**
     * Non-null from sendTimer until timeClear; a null value tells the send-code success callback
     * that the dialog was stopped and the countdown should not start.
     */
    private CountDownTimer timer;
    /**
     * Milliseconds the next countdown runs for; each tick lowers it, and timeClear puts it back to
     * 60000, so a new timer normally starts from a full minute.
     */
    private long millis = 60 * 1000;

    /**
     * May be null with the one-argument constructor; every use is null-checked. onCancel fires
     * from the back button, onConfirm from the success dialog.
     */
    private XiPuDialogCallback xiPuDialogCallback;

    /**
     * Either ParamUtil.REGISTER_PHONE or ParamUtil.REGISTER_ACCOUNT for a visible mode; any other
     * value leaves both register layouts as the XML defines them.
     */
    private String registerType;

    /**
     * Holds the success dialog shown after registration so it is reachable after this dialog has
     * been dismissed.
     */
    private XiPuDialog mXiPuDialog;


    /**
     * Leaves registerType and the callback null, so setRegisterType must be called before the
     * dialog is created or chooseRegisterView has nothing to compare.
     */
    public XiPuRegisterDialog(@NonNull Context mContext) {
        super(mContext, SOCommonUtil.getRes4Sty(mContext, "xp_NavigateDialog"));
        this.mContext = mContext;
    }

    public XiPuRegisterDialog(@NonNull Context mContext, String registerType, XiPuDialogCallback xiPuDialogCallback) {
        super(mContext, SOCommonUtil.getRes4Sty(mContext, "xp_NavigateDialog"));
        this.mContext = mContext;
        this.xiPuDialogCallback = xiPuDialogCallback;
        this.registerType = registerType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById there resolves
        // against it.
        setContentView(SOCommonUtil.getRes4Lay(mContext, "xp_layout_dialog_register"));
        initViews();
        initListener();
        // Runs after initListener so the mode is applied to views that already have their
        // handlers.
        chooseRegisterView(registerType);
    }

    private void initViews(){
        //返回键
        backImgBtn = findViewById(SOCommonUtil.getRes4Id(mContext,"xp_ib_login_back_newgame_back"));
        backImgBtn.setVisibility(View.VISIBLE);

        //客服入口
        userServiceRLayout = findViewById(SOCommonUtil.getRes4Id(mContext,"user_service_root"));

        //快速注册框
        phoneRegisterRootRLayout = findViewById(SOCommonUtil.getRes4Id(mContext,"xp_layout_login_register_phone"));
        //正常注册框
        oneKeyRegisterRootRLayout = findViewById(SOCommonUtil.getRes4Id(mContext,"xp_layout_login_register_account"));
        //用户协议
        userAgreementRLayout = findViewById(SOCommonUtil.getRes4Id(mContext,"xp_layout_login_user_agreement"));

        titleTv = findViewById(SOCommonUtil.getRes4Id(mContext,"xp_tv_login_title_name"));
        // Default title; chooseRegisterView overwrites it for either known mode.
        titleTv.setText(SOCommonUtil.getRes4Str(mContext,"xp_register_phone"));


        //快速注册界面
        registerPhoneEdt = findViewById(SOCommonUtil.getRes4Id(mContext,"xp_et_register_phone"));//手机号
        registerPhoneCodeEdt = findViewById(SOCommonUtil.getRes4Id(mContext,"xp_et_register_code"));//验证码
        registerPhonePwdEdt = findViewById(SOCommonUtil.getRes4Id(mContext,"xp_ed_register_phonepwd"));//密码
        sendPhoneCodeTv = findViewById(SOCommonUtil.getRes4Id(mContext,"xp_tv_register_sendcode"));//发送验证码
        agreeProtocolPhoneTv = findViewById(SOCommonUtil.getRes4Id(mContext,"xp_tv_register_phone_agree_protocol2"));//阅读同意协议
        confirmPhoneRegisterTv = findViewById(SOCommonUtil.getRes4Id(mContext,"xp_tv_register_phone_register"));//注册
        showUserAgreementTv = findViewById(SOCommonUtil.getRes4Id(mContext,"xp_user_agreement_content"));//用户协议
        agreeProtocolPhoneCb = findViewById(SOCommonUtil.getRes4Id(mContext,"xp_cb_register_phone_agree_protocol"));


        //正常注册界面
        registerAccountEdt = findViewById(SOCommonUtil.getRes4Id(mContext,"xp_et_register_account"));//账号
        registerAccountPwdEdt =findViewById(SOCommonUtil.getRes4Id(mContext,"xp_et_register_password"));//密码
        agreeProtocolAccountCb = findViewById(SOCommonUtil.getRes4Id(mContext,"xp_cb_register_account_agree_protocol"));
        agreeProtocolAccountTv = findViewById(SOCommonUtil.getRes4Id(mContext,"xp_tv_register_account_agree_protocol2"));
        confirmAccountRegisterTv = findViewById(SOCommonUtil.getRes4Id(mContext,"xp_tv_register_account_register"));


        //协议界面
        closeUserAgreementImg = findViewById(SOCommonUtil.getRes4Id(mContext,"xp_user_agreement_close"));
        userAgreementScrollView = findViewById(SOCommonUtil.getRes4Id(mContext,"xp_user_agreement_scrollview"));

        //设置用户服务控制
        final ConfigModel configModel = ParamUtil.getConfigModel();
        // With no config loaded, the service entry keeps whatever visibility the layout gives it
        // and has no click handler.
        if(configModel != null) {
            if (!TextUtils.isEmpty(configModel.getService_url())) {
                userServiceRLayout.setVisibility(View.VISIBLE);
                userServiceRLayout.setOnClickListener(new View.OnClickListener() {
                    @Override

                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(configModel.getService_url());
                        intent.setData(content_url);
                        // The service URL is opened through XiPuUtil.mActivity rather than the
                        // dialog context, so that shared activity must be alive when the entry is
                        // tapped.
                        XiPuUtil.mActivity.startActivity(intent);
                    }
                });
            } else {
                userServiceRLayout.setVisibility(View.GONE);
            }
        }

        //设置背景点击外面不消失
        this.setCancelable(false);
    }

    private void initListener(){

        backImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss comes first, then the caller is told the user cancelled.
                dismiss();
                if (xiPuDialogCallback != null)
                    xiPuDialogCallback.onCancel();

            }
        });
        agreeProtocolAccountTv.setOnClickListener(new View.OnClickListener() {//正常注册查看协议
            @Override
            public void onClick(View v) {
                getAgreementContent();
            }
        });
        closeUserAgreementImg.setOnClickListener(new View.OnClickListener() {//取消协议界面
            @Override
            public void onClick(View v) {
                userAgreementRLayout.setVisibility(View.GONE);
                // Posting the scroll defers it until the hidden view has been laid out, so the
                // agreement opens at the top the next time it is shown.
                userAgreementScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        userAgreementScrollView.fullScroll(ScrollView.FOCUS_UP);
                    }
                });
            }
        });
        //快速注册监听
        agreeProtocolPhoneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAgreementContent();
            }
        });
        sendPhoneCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the raw text; sendVerifyCode trims it only when building the request, so
                // checks run on the untrimmed value.
                sendVerifyCode(registerPhoneEdt.getText().toString());
            }
        });
        confirmPhoneRegisterTv.setOnClickListener(new View.OnClickListener() {//快速注册
            @Override
            public void onClick(View v) {
                // All three fields are read at click time and checked inside doRegisterPhone in
                // the order phone, code, password.
                String phone = registerPhoneEdt.getText().toString();
                String code = registerPhoneCodeEdt.getText().toString();
                String password = registerPhonePwdEdt.getText().toString();
                doRegisterPhone(phone,code,password);

            }
        });
        confirmAccountRegisterTv.setOnClickListener(new View.OnClickListener() {//正常注册
            @Override
            public void onClick(View v) {
                String account = registerAccountEdt.getText().toString();
                String password = registerAccountPwdEdt.getText().toString();
                doRegisterAccount(account,password);
            }
        });
    }


    /**
     * When flag is false only the field changes, which suits calling before onCreate; with flag
     * true the views from initViews must already exist, since chooseRegisterView changes them.
     */
    public void setRegisterType(String registerType,boolean flag) {
        //flag 信息改变之后是否刷新界面
        this.registerType = registerType;
        if (flag)
            chooseRegisterView(registerType);
    }

    private void chooseRegisterView(String type){
        // Plain equals against the ParamUtil constants, so the mode string must match exactly,
        // including case.
        if (type.equals(ParamUtil.REGISTER_PHONE)){
            //快速注册
            oneKeyRegisterRootRLayout.setVisibility(View.GONE);
            phoneRegisterRootRLayout.setVisibility(View.VISIBLE);
            titleTv.setText(SOCommonUtil.S(mContext,"xp_register_phone"));
        }else if (type.equals(ParamUtil.REGISTER_ACCOUNT)){
            //正常注册
            phoneRegisterRootRLayout.setVisibility(View.GONE);
            oneKeyRegisterRootRLayout.setVisibility(View.VISIBLE);
            titleTv.setText(SOCommonUtil.S(mContext,"xp_register_account"));
            //获取随机账号密码
            NetworkUtil.getInstance().createRandomAccount(XiPuUtil.mActivity, new XiPuRandomAccountCallback() {
                @Override
                public void onSuccess(String username, String password) {
                    registerAccountEdt.setText(username);
                    registerAccountPwdEdt.setText(password);
                }

                @Override
                public void onFailed(String error) {
                    // On failure the fields are cleared so no stale pair from an earlier success
                    // is left to register.
                    registerAccountEdt.setText("");
                    registerAccountPwdEdt.setText("");
                }
            });
        }

    }

    //获取用户服务协议
    private void getAgreementContent() {
        if (!SONetworkUtil.isNetworkAvailable(mContext)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_network"));
            return;
        }

        // A missing config ends the call quietly, with no toast, because the agreement URL comes
        // from it.
        if (ParamUtil.getConfigModel() == null) {
            return;
        }

        // The progress dialog is shown only after both early returns, so onFinished, which closes
        // it, always follows an open.
        DialogUtil.getInstance().showProgressDialog(mContext, false, 0);
        HashMap<String, String> map = ParamUtil.getCommonParams(mContext);
        ConfigModel configModel = ParamUtil.getConfigModel();
        // Sends the shared common parameters to the agreement URL from the config.
        SORequestParams params = new SORequestParams(configModel.getAgreement(), map);
        SOHttpConnection.get(XiPuUtil.mActivity, params, new SOCallBack.SOCommonCallBack<String>() {
            @Override
            public void onSuccess(String s) {

                try {
                    // Rendering errors are caught and toasted so a bad agreement body does not
                    // reach the HTTP helper.
                    showUserAgreementView(s);
                } catch (Exception e) {
                    e.printStackTrace();
                    SOToastUtil.showShort(e.getMessage());
                }
            }

            @Override
            public void onHttpError(Throwable throwable, boolean isOnCallback) {
                SOLogUtil.e(XiPuUtil.TAG, "getAgreementContent() onHttpError:" + throwable.getMessage());
                SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_server_error") + "(" + throwable.getMessage() + ")");

            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException e) {
                SOLogUtil.e(XiPuUtil.TAG, "getAgreementContent() onCodeError:" + e.getMessage());
                SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_server_error") + "(" + e.getMessage() + ")");
            }

            @Override
            public void onFinished() {
                // Runs after success and after either error, closing the progress dialog in every
                // outcome.
                DialogUtil.getInstance().dismissProgressDialog();

            }
        });
    }

    //显示用户同意协议
    @SuppressWarnings("deprecation")
    private void showUserAgreementView(String s){
        // An empty body leaves the agreement layer hidden, so the tap seems to do nothing.
        if (!TextUtils.isEmpty(s)){
            if (s.contains("<body>")) {
                // Cuts everything before the first "<body>" tag so only the body markup goes to
                // Html.fromHtml; for "<html><head>…</head><body><p>x</p></body></html>" the text
                // kept is "<body><p>x</p></body></html>".
                s = s.substring(s.indexOf("<body>"));
            }
            // Html.fromHtml(String) is deprecated from API 24; the legacy flag there keeps the
            // same block spacing as the older call used below that level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                showUserAgreementTv.setText(Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY));
            } else {
                showUserAgreementTv.setText(Html.fromHtml(s));
            }
            userAgreementRLayout.setVisibility(View.VISIBLE);
        }
    }

    //发送验证码
    private void sendVerifyCode(String phone) {
        if (!SONetworkUtil.isNetworkAvailable(mContext)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_network"));
            return;
        }

        // Checks run in this order: network, empty, then SOCheckUtil's mobile-number format, and
        // each failure shows its own toast.
        if (TextUtils.isEmpty(phone)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_phone_empty"));
            return;
        }

        boolean isMobileNo = SOCheckUtil.isMobileNO(phone);
        if (!isMobileNo) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_phone_invalid"));
            return;
        }

        //点击发送验证码后，创建计时器
        sendTimer();

        DialogUtil.getInstance().showProgressDialog(mContext, true, 0);
        // Unlike the register calls this builds a fresh map instead of ParamUtil.getCommonParams,
        // so only app_id, platform and the trimmed phone are sent.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("app_id",ParamUtil.getAppID());
        map.put("platform",ParamUtil.getPlatform());
        map.put("phone",phone.trim());
        SORequestParams params = new SORequestParams(XiPuConfigInfo.SENDVERIFYCODE_URL,map);

        //真正的网络请求，获取验证码
        SOHttpConnection.get(XiPuUtil.mActivity, params, new SOCallBack.SOCommonCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    // SOJsonMapper turns the server reply into a string array, with the message to
                    // show at index 0.
                    String[] result = SOJsonMapper.fromJson(s);
                    SOLogUtil.d(TAG, result.toString());
                    if (result.length != 0) {
                        //开始计时 (对话框已关闭时计时器已清除)
                        if (timer != null) {
                            timer.start();
                            // Disabling the button blocks another send while counting down;
                            // timeClear enables it again when the countdown ends or the dialog
                            // stops.
                            sendPhoneCodeTv.setEnabled(false);
                        }
                        registerPhoneEdt.clearFocus();
                        registerPhonePwdEdt.clearFocus();
                        // Focus moves to the code field so the user can type the received code
                        // straight away.
                        registerPhoneCodeEdt.requestFocus();

                        SOToastUtil.showShort(result[0]);
                    }
                } catch (Exception e) {
                    SOLogUtil.e(TAG, e.toString());
                    // A server-returned error already holds a message for the user, so it is shown
                    // as is; any other exception gets the generic server-error prefix.
                    if (e instanceof SOServertReturnErrorException) {
                        SOToastUtil.showShort(e.getMessage());
                    } else {
                        SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_server_error") + "(" + e.getMessage() + ")");
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onHttpError(Throwable throwable, boolean isOnCallback) {
                SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_server_error") + "(" + throwable.getMessage() + ")");
            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException e) {
                SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_server_error") + "(" + e.getMessage() + ")");
            }

            @Override
            public void onFinished() {
                DialogUtil.getInstance().dismissProgressDialog();
            }
        });
    }

    private void sendTimer(){
        // A one-second interval with millis at 60000 gives labels from about 59 down; for example
        // onTick(45300) shows 45 because of integer division.
        timer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Saving the remaining time means a timer rebuilt before timeClear would run only
                // for what is left, not a full minute.
                millis = millisUntilFinished;
                String text = millisUntilFinished / 1000 + "秒后重发";
                sendPhoneCodeTv.setText(text);
            }

            @Override
            public void onFinish() {
                // On natural expiry the label and button are restored and the field is nulled, the
                // same as an explicit cancel.
                timeClear();
            }
        };
    }

    //快速注册请求
    private void doRegisterPhone(String phone, String code, String password) {
        if (!SONetworkUtil.isNetworkAvailable(mContext)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_network"));
            return;
        }

        if (TextUtils.isEmpty(phone)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_phone_empty"));
            return;
        }

        if (TextUtils.isEmpty(code)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_code_empty"));
            return;
        }

        if (TextUtils.isEmpty(password)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_password_empty"));
            return;
        }

        // The agreement checkbox is checked last, so empty fields are reported before a missing
        // consent.
        boolean isAgree = agreeProtocolPhoneCb.isChecked();
        if (!isAgree) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_agree_protocol"));
            return;
        }

        // The register button stays disabled until onFinished, blocking a second submit while the
        // request is in flight.
        confirmPhoneRegisterTv.setEnabled(false);
        DialogUtil.getInstance().showProgressDialog(mContext, true, 0);
        // Common parameters come first, then app_id, the code, the trimmed phone and the untrimmed
        // password are added.
        HashMap<String, String> map = ParamUtil.getCommonParams(mContext);
        map.put("app_id", ParamUtil.getAppID());
        map.put("verify_code", code);
        map.put("phone", phone.trim());
        map.put("password", password);

        SORequestParams params = new SORequestParams(XiPuConfigInfo.REGISTERPHONE_URL, map);

        SOHttpConnection.post(XiPuUtil.mActivity, params, new SOCallBack.SOCommonCallBack<String>() {
            // Kept as a field of the anonymous callback so the parsed user is held for the rest of
            // onSuccess.
            UserModel userModel;
            @Override
            public void onSuccess(String result) {
                try {

                    String[] results = SOJsonMapper.fromJson(result);
                    SOLogUtil.d(TAG, results.toString());

                    if (results.length != 0) {
                        // The payload at index 1 holds the user entity and the optional config
                        // keys read below.
                        XPJSONObject object = new XPJSONObject(results[1]);
                        userModel = JSON.parseObject(object.getStringDef("userentity"), UserModel.class);
                        if (userModel != null) {
                            // The stored username is the phone exactly as typed, not the trimmed
                            // value that was sent, and the password is the one typed here.
                            userModel.setUsername(phone);
                            userModel.setPassword(password);
                            ParamUtil.setUserModel(userModel);
                            // Saves the updated user list using the shared activity as context.
                            ParamUtil.saveUserEntityList(XiPuUtil.mActivity);
                        }
                        if (object.has("center")) {
                            String centerStr = object.getStringDef("center");
                            List<BallMenuModel> menuModels = JSON.parseArray(centerStr, BallMenuModel.class);
                            // A missing or empty menu list keeps the menu models already in
                            // ParamUtil instead of clearing them.
                            if (menuModels != null && menuModels.size() > 0) {
                                ParamUtil.setMenuModelList(menuModels);
                            }

                        }
                        if (object.has("notification")) {
                            String noticeStr = object.getStringDef("notification");
                            AnnouncementModel announcementModel = JSON.parseObject(noticeStr, AnnouncementModel.class);

                            ParamUtil.setAnnouncementModel(announcementModel);
                        }

                        if (object.has("game_announce_config")) {
                            String marqueeStr = object.getStringDef("game_announce_config");
                            List<MarqueeModel> marqueeModelList = JSON.parseArray(marqueeStr, MarqueeModel.class);
                            // Only the first marquee entry is kept; an empty or unparsable list
                            // clears the marquee to null, unlike the menu above.
                            if (marqueeModelList != null && marqueeModelList.size() > 0) {

                                ParamUtil.setMarqueeModel(marqueeModelList.get(0));
                                Log.d(XiPuUtil.TAG, "获取到跑马灯实例");
                            } else {
                                ParamUtil.setMarqueeModel(null);
                            }
                        }

                        // Each identity or binding key is copied only when present, so absent keys
                        // leave earlier values in ParamUtil unchanged.
                        if (object.has("need_identity")) {
                            ParamUtil.setNeedIdentity(object.getStringDef("need_identity"));
                        }

                        if (object.has("force_identity")) {
                            ParamUtil.setForceIdentity(object.getStringDef("force_identity"));
                        }

                        if (object.has("identity_status")) {
                            ParamUtil.setIdentityStatus(object.getStringDef("identity_status"));
                        }

                        if (object.has("needbind")) {
                            ParamUtil.setNeedBind(object.getStringDef("needbind"));
                        }

                        if (object.has("show_identity")) {
                            ParamUtil.setShowIdentity(object.getStringDef("show_identity"));
                        }

                        if (object.has("device_id")) {
                            SPUtil.setDeviceId(XiPuUtil.mActivity, object.getStringDef("device_id"));
                        }

                        // The register dialog is dismissed before the success dialog is built,
                        // which also triggers onStop and clears the countdown.
                        dismiss();

                        // The capture runs in its own try so a failure there is only logged and
                        // the success dialog still appears.
                        try {
                            XiPuUtil.screenCapture(XiPuUtil.mActivity, phone, password);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        XiPuDialog.Builder builder = new XiPuDialog.Builder(mContext);
                        // The success dialog has no cancel path, so its single button is the only
                        // way to dismiss it and send onConfirm.
                        builder.setTitle("注册成功").setMessage("账号密码已保存至个人相册，请注意保管").setCancel(
                                SOCommonUtil.S(mContext, "xp_confirm")).setCancelable(false);
                        builder.setNegativeButton(new OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                                // The caller learns of success only when the user closes this
                                // dialog, not when the server replies.
                                if (xiPuDialogCallback != null)
                                    xiPuDialogCallback.onConfirm();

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
            public void onHttpError(Throwable throwable, boolean isOnCallback) {
                SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_server_error") + "(" + throwable.getMessage() + ")");
            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException e) {
                SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_server_error") + "(" + e.getMessage() + ")");
            }

            @Override
            public void onFinished() {
                DialogUtil.getInstance().dismissProgressDialog();
                // Runs after success or failure, so the button works again whatever the outcome.
                confirmPhoneRegisterTv.setEnabled(true);
            }
        });
    }

    //正常注册请求
    private void doRegisterAccount(String username, String password){
        if (!SONetworkUtil.isNetworkAvailable(mContext)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_network"));
            return;
        }

        // Same check order as phone registration: network, username, password, then agreement
        // consent.
        if (TextUtils.isEmpty(username)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_register_username_empty"));
            return;
        }

        if (TextUtils.isEmpty(password)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_password_empty"));
            return;
        }

        boolean isAgree = agreeProtocolAccountCb.isChecked();
        if (!isAgree) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_agree_protocol"));
            return;
        }
        confirmAccountRegisterTv.setEnabled(false);
        DialogUtil.getInstance().showProgressDialog(mContext, false, 0);
        HashMap<String, String> map = ParamUtil.getCommonParams(mContext);
        map.put("app_id", ParamUtil.getAppID());
        // The username is trimmed for the request, but the untrimmed value is later stored in the
        // user model.
        map.put("username", username.trim());
        map.put("password", password);
        SOLogUtil.d(TAG,"doRegisterAccount(): "+username);
        SORequestParams params = new SORequestParams(XiPuConfigInfo.REGISTERACCOUNT_URL, map);

        SOHttpConnection.post(XiPuUtil.mActivity, params, new SOCallBack.SOCommonCallBack<String>() {
            UserModel userModel;
            @Override
            public void onSuccess(String s) {

                // The whole server reply is logged at debug level before parsing.
                SOLogUtil.d(XiPuUtil.TAG, s);
                try {
                    String[] result = SOJsonMapper.fromJson(s);
                    if (result.length != 0) {
                        // Same payload layout as phone registration: the user entity and optional
                        // keys sit in the element at index 1.
                        XPJSONObject object = new XPJSONObject(result[1]);
                        userModel = JSON.parseObject(object.getStringDef("userentity"), UserModel.class);
                        if (userModel != null) {
                            userModel.setUsername(username);
                            userModel.setPassword(password);
                            ParamUtil.setUserModel(userModel);
                            ParamUtil.saveUserEntityList(XiPuUtil.mActivity);
                        }
                        if (object.has("center")) {
                            String centerStr = object.getStringDef("center");
                            List<BallMenuModel> menuModels = JSON.parseArray(centerStr, BallMenuModel.class);
                            if (menuModels != null && menuModels.size() > 0) {
                                ParamUtil.setMenuModelList(menuModels);
                            }

                        }
                        if (object.has("notification")) {
                            String noticeStr = object.getStringDef("notification");
                            AnnouncementModel announcementModel = JSON.parseObject(noticeStr, AnnouncementModel.class);

                            ParamUtil.setAnnouncementModel(announcementModel);
                        }

                        if (object.has("game_announce_config")) {
                            String marqueeStr = object.getStringDef("game_announce_config");
                            List<MarqueeModel> marqueeModelList = JSON.parseArray(marqueeStr, MarqueeModel.class);
                            if (marqueeModelList != null && marqueeModelList.size() > 0) {

                                ParamUtil.setMarqueeModel(marqueeModelList.get(0));
                                SOLogUtil.d(TAG, "获取到跑马灯实例");
                            } else {
                                ParamUtil.setMarqueeModel(null);
                            }
                        }

                        if (object.has("need_identity")) {
                            ParamUtil.setNeedIdentity(object.getStringDef("need_identity"));
                        }

                        if (object.has("force_identity")) {
                            ParamUtil.setForceIdentity(object.getStringDef("force_identity"));
                        }

                        if (object.has("identity_status")) {
                            ParamUtil.setIdentityStatus(object.getStringDef("identity_status"));
                        }

                        if (object.has("needbind")) {
                            ParamUtil.setNeedBind(object.getStringDef("needbind"));
                        }

                        if (object.has("show_identity")) {
                            ParamUtil.setShowIdentity(object.getStringDef("show_identity"));
                        }

                        if (object.has("device_id")) {
                            // Uses the dialog context here, where phone registration passes
                            // XiPuUtil.mActivity to SPUtil.
                            SPUtil.setDeviceId(mContext, object.getStringDef("device_id"));
                        }
                        // In this path the credentials are captured while the register dialog is
                        // still showing, then it is dismissed.
                        try {
                            XiPuUtil.screenCapture(XiPuUtil.mActivity, username, password);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dismiss();
                        XiPuDialog.Builder builder = new XiPuDialog.Builder(mContext);
                        builder.setTitle("注册成功").setMessage("账号密码已保存至个人相册，请注意保管").setCancel(
                                SOCommonUtil.S(mContext, "xp_confirm")).setCancelable(false);
                        builder.setNegativeButton(new OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                                if (xiPuDialogCallback != null)
                                    xiPuDialogCallback.onConfirm();

                            }
                        });
                        mXiPuDialog = builder.create();
                        mXiPuDialog.show();

                    }
                }catch (Exception e){
                    SOLogUtil.e(TAG, e.toString());
                    if (e instanceof SOServertReturnErrorException){
                        SOToastUtil.showShort(e.getMessage());
                    }else {
                        SOToastUtil.showShort(SOCommonUtil.S(mContext,"xp_tip_server_error")+"("+e.getMessage()+")");
                    }
                    e.printStackTrace();
                }
            }


            @Override
            public void onHttpError(Throwable throwable, boolean isOnCallback) {
                SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_server_error") + "(" + throwable.getMessage() + ")");
            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException e) {
                SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_server_error") + "(" + e.getMessage() + ")");
            }

            @Override
            public void onFinished() {
                DialogUtil.getInstance().dismissProgressDialog();
                // Restores the account register button disabled before the request.
                confirmAccountRegisterTv.setEnabled(true);
            }
        });
    }

    public void resetView(){

        // Only phone mode clears its fields and focuses the phone input; account mode keeps its
        // random credentials.
        if (registerType.equals(ParamUtil.REGISTER_PHONE)){
            registerPhoneEdt.setText("");
            registerPhonePwdEdt.setText("");
            registerPhoneCodeEdt.setText("");
            registerPhoneEdt.requestFocus();
        }
    }

    /**
     * Safe to call without a running timer; it returns at once when the field is already null.
     */
    private void timeCancel() {
        if (timer == null)
            return;
        timer.cancel();
        timeClear();
    }

    private void timeClear() {
        // The null check covers calls before initViews has bound the button, such as onStop on a
        // dialog that was never created.
        if (sendPhoneCodeTv != null) {
            sendPhoneCodeTv.setEnabled(true);
            sendPhoneCodeTv.setText(SOCommonUtil.S(mContext, "xp_send_verify_code"));
        }

        // Resetting millis and nulling timer together makes the next sendTimer build a full
        // 60-second countdown.
        millis = 60 * 1000;
        timer = null;
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the dialog, including through dismiss after registration, cancels the countdown
        // so no tick touches the label afterwards.
        timeCancel();
    }


    @Override
    public void show() {
        try {
            // System UI is hidden before the window appears, and any exception while showing is
            // logged rather than thrown to the caller.
            SystemUiUtils.getInstance().hideSystemUi(this);
            super.show();
            //设置可获得焦点
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } catch (Exception e) {
            SOLogUtil.e(TAG, "show()" + e.getMessage());
        }
    }
}
