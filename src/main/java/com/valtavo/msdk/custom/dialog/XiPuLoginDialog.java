/*
 * Shows the account login dialog and, after a login or registration succeeds, runs a queue of
 * follow-up steps before reporting the result to the host callback. onCreate wires the views and
 * listeners, fills the fields from the last saved account and fills a hidden list of diagnostic
 * values. Pressing login checks the input, posts the credentials, and stores the parsed user,
 * menu, announcement, marquee and identity flags in ParamUtil. It then calls userCallBack, which
 * fills dialogList from those flags. runDialog takes one entry at a time, and each follow-up
 * dialog's confirm calls runDialog again until the list is empty and loginCallBack reports
 * success. Register, forget-password and follow-up dialogs are created on first use, reused later,
 * and show the login dialog again when cancelled.
 */
package com.valtavo.msdk.custom.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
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
import com.valtavo.msdk.callback.XiPuConfigCallback;
import com.valtavo.msdk.callback.XiPuDialogCallback;
import com.valtavo.msdk.callback.XiPuUserAdapterCallback;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.config.XiPuConfigInfo.USERCALLBACK_TYPE;
import com.valtavo.msdk.custom.adapter.ConfigAdapter;
import com.valtavo.msdk.custom.adapter.LoginDialogUserAdapter;
import com.valtavo.msdk.custom.json.XPJSONObject;
import com.valtavo.msdk.manager.marquee.XiPuMarqueeManager;
import com.valtavo.msdk.manager.thraed.XiPuThreadManager;
import com.valtavo.msdk.model.AnnouncementModel;
import com.valtavo.msdk.model.BallMenuModel;
import com.valtavo.msdk.model.ConfigModel;
import com.valtavo.msdk.model.MarqueeModel;
import com.valtavo.msdk.model.UserModel;
import com.valtavo.msdk.ui.ImageNotifyActivity;
import com.valtavo.msdk.ui.WebNotifyActivity;
import com.valtavo.msdk.util.DialogUtil;
import com.valtavo.msdk.util.GDTUtils;
import com.valtavo.msdk.util.HIOUtils;
import com.valtavo.msdk.util.JRTTUtils;
import com.valtavo.msdk.util.KSUtils;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.SPUtil;
import com.valtavo.msdk.util.SystemUiUtils;
import com.valtavo.msdk.util.UCUtils;
import com.valtavo.msdk.util.XiPuUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the callback for both list adapters: LoginDialogUserAdapter reports account picks,
 * deletions and list hiding through the XiPuUserAdapterCallback methods, and ConfigAdapter reports
 * row taps through configListItemClick.
 */
public class XiPuLoginDialog extends Dialog implements XiPuUserAdapterCallback,XiPuConfigCallback {

    private static final String TAG = XiPuLoginDialog.class.getName();

    /**
     * Context used to look up layouts, ids, strings and images by name through SOCommonUtil, and
     * passed to every child dialog created here.
     */
    private Context mContext;

    private ImageButton userListImgBtn;// user_list
    private ImageButton showPwdImgBtn;// user_pwd_show
    private EditText userNameEt, userPwdEt;
    private TextView loginTv;// login
    private TextView phoneRegisterTv;// quick_register
    private TextView oneKeyRegisterTv;// one_key_register
    private TextView forgetPwdTv;// forget_pwd

    private RelativeLayout userListRootRLayout, configRootRLayout;
    // user
    private ListView userLv;
    private LoginDialogUserAdapter mAdapter;
    // config
    private ListView configLv;
    private ConfigAdapter configAdapter;

    /**
     * True while the password shows as clear text; it starts false to match the masked input and
     * flips on each eye-button tap.
     */
    private boolean isShowPwd_Login = false;
    /**
     * Image resource ids resolved by name in initRes, which onCreate runs before initListener so
     * the click handlers read real ids.
     */
    private int mXpRes_eye_open, mXpRes_eye_close;
    private int mXpRes_arrow_up, mXpRes_arrow_down;

    /**
     * Each child dialog is built on its first use and then reused, so its callbacks are bound only
     * once, to this login dialog.
     */
    private XiPuForgetPwdDialog xiPuForgetPwdDialog;
    private XiPuRegisterDialog xiPuRegisterDialog;
    /**
     * Points at this instance from the constructor on; the child-dialog callbacks show it again,
     * and their null branches build a fresh login dialog instead.
     */
    private XiPuLoginDialog xiPuLoginDialog;
    private XiPuIdentityDialog xiPuIdentityDialog;
    private XiPuBindPhoneDialog xiPuBindPhoneDialog;

    /**
     * Pending post-login steps, filled by userCallBack in the order identity, bind phone,
     * announcement, and consumed from the front by runDialog.
     */
    private ArrayList<USERCALLBACK_TYPE> dialogList = new ArrayList<>();

    private TextView titleTv;// title
    private ImageView closeConfigImg;
    private RelativeLayout userServiceRLayout;

    /**
     * The dialog theme is looked up by name as the style resource xp_NavigateDialog.
     */
    public XiPuLoginDialog(@NonNull Context context) {
        super(context,SOCommonUtil.getRes4Sty(context,"xp_NavigateDialog"));
        this.mContext = context;
        xiPuLoginDialog = this;
    }

    /**
     * initViews must come first, because initListener and initUrlView both use the views and
     * adapters it creates. setCancelable(false) keeps the back key and outside taps from closing
     * the dialog, so it leaves only through login, register or forget-password.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SOCommonUtil.getRes4Lay(mContext,"xp_layout_dialog_login"));
        initViews();
        initRes();
        initListener();
        initUrlView();
        setCancelable(false);
    }

    /**
     * Everything after this check, including attaching both adapters and prefilling the last
     * account, runs only when ParamUtil already holds a config model.
     */
    private void initUrlView() {
        if (ParamUtil.getConfigModel() == null){
            SOLogUtil.d(TAG,"initUrlView() configModel is null");
            return;
        }
        final ConfigModel config = ParamUtil.getConfigModel();
        if (config != null){
            //设置协议文件的内容
            if (!TextUtils.isEmpty(config.getService_url())){
                userServiceRLayout.setVisibility(View.VISIBLE);
                userServiceRLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(config.getService_url());
                        intent.setData(content_url);
                        XiPuUtil.mActivity.startActivity(intent);
                    }
                });
            }else {
                userServiceRLayout.setVisibility(View.GONE);
            }
        }

        // Both adapters are attached here, before obtainLastConfigInfo and obtainLastUserInfo push
        // data into them.
        configLv.setAdapter(configAdapter);

        userLv.setAdapter(mAdapter);
        obtainLastConfigInfo();
        obtainLastUserInfo();
    }

    private void initViews() {
        // Both adapters start empty and get this dialog as their callback; they are filled later
        // in initUrlView.
        mAdapter = new LoginDialogUserAdapter(mContext,new ArrayList<UserModel>(),this);

        configAdapter = new ConfigAdapter(mContext,new String[0],this);

        userListImgBtn = findViewById(SOCommonUtil.getRes4Id(mContext,"xp_ib_login_userlist"));
        showPwdImgBtn = findViewById(SOCommonUtil.getRes4Id(mContext,"xp_ib_login_showpwd"));
        userNameEt = findViewById(SOCommonUtil.getRes4Id(mContext,"xp_et_login_username"));
        userPwdEt =  findViewById(SOCommonUtil.getRes4Id(mContext,"xp_et_login_password"));
        loginTv = findViewById(SOCommonUtil.getRes4Id(mContext,"xp_tv_login_now_login"));// login
        phoneRegisterTv = findViewById(SOCommonUtil.getRes4Id(mContext,"xp_tv_login_phone_register"));// quick_register
        forgetPwdTv =  findViewById(SOCommonUtil.getRes4Id(mContext,"xp_tv_login_forget_password"));// forget_pwd
        oneKeyRegisterTv = findViewById(SOCommonUtil.getRes4Id(mContext,"xp_tv_login_onekey_register"));// one_key_register

        titleTv =  findViewById(SOCommonUtil.getRes4Id(mContext,"xp_tv_login_title_name"));
        // Besides showing the title, this view is the hidden tap target that opens the config
        // panel in initListener.
        titleTv.setText(SOCommonUtil.getRes4Str(mContext,"xp_login"));
        userServiceRLayout = findViewById(SOCommonUtil.getRes4Id(mContext,"user_service_root"));

        userListRootRLayout =  findViewById(SOCommonUtil.getRes4Id(mContext,"xp_lv_login_list_root"));
        configRootRLayout =  findViewById(SOCommonUtil.getRes4Id(mContext,"xp_lv_login_list_config_root"));

        userLv = findViewById(SOCommonUtil.getRes4Id(mContext,"xp_lv_login_userlist"));

        configLv =  findViewById(SOCommonUtil.getRes4Id(mContext,"xp_lv_login_userconfig"));
        closeConfigImg = findViewById(SOCommonUtil.getRes4Id(mContext,"xp_user_config_close"));

    }

    private void initRes() {
        mXpRes_arrow_up = SOCommonUtil.getRes4Mip(mContext,"xp_login_user_arrow_up");
        mXpRes_arrow_down = SOCommonUtil.getRes4Mip(mContext,"xp_login_user_arrow_down");
        mXpRes_eye_close = SOCommonUtil.getRes4Mip(mContext,"xp_login_user_eye_close");
        mXpRes_eye_open = SOCommonUtil.getRes4Mip(mContext,"xp_login_user_eye_open");
    }

    private void initListener() {
        titleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The diagnostics panel appears only when XiPuUtil.countDeveloperTap returns true;
                // other taps on the title do nothing.
                if (XiPuUtil.countDeveloperTap()){
                    configRootRLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        closeConfigImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                configRootRLayout.setVisibility(View.GONE);
            }
        });

        loginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });

        // Phone register and forget password dismiss this dialog before opening their own. One-key
        // register leaves that choice to showOneKeyRegisterDialog, which stays open when it
        // refuses.
        phoneRegisterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                showPhoneRegisterDialog();
            }
        });

        oneKeyRegisterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOneKeyRegisterDialog();
            }
        });

        forgetPwdTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                showForgetPwdDialog();
            }
        });

        showPwdImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trace from the masked state, with the flag false: the icon becomes eye_open, the
                // input type becomes a visible password, and the flag turns true. The next tap
                // reverses all three.
                int mip = 0;
                int inputType = 0;
                if (isShowPwd_Login) {
                    mip = mXpRes_eye_close;
                    inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD
                            | InputType.TYPE_CLASS_TEXT;
                } else {
                    mip = mXpRes_eye_open;
                    inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                            | InputType.TYPE_CLASS_TEXT;
                }
                // change the mips status
                showPwdImgBtn.setImageResource(mip);
                // change the visibility of mPassword
                userPwdEt.setInputType(inputType);
                // change the mip's status
                isShowPwd_Login = !isShowPwd_Login;
                // make the mCursor to the end
                userPwdEt.setSelection(userPwdEt.getText().length());
            }
        });

        userListImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values come from the list visibility before it changes. GONE gives the up
                // arrow and VISIBLE; any other state gives the down arrow and GONE.
                int arrowRes = View.GONE == userListRootRLayout.getVisibility() ? mXpRes_arrow_up
                        : mXpRes_arrow_down;
                int listVisibility = View.GONE == userListRootRLayout.getVisibility() ? View.VISIBLE
                        : View.GONE;
                userListImgBtn.setImageResource(arrowRes);
                userListRootRLayout.setVisibility(listVisibility);
            }
        });
    }

    /**
     * The first call builds the dialog with its callbacks; later calls call resetView to clear
     * what was typed before.
     */
    private void showForgetPwdDialog() {
        SOLogUtil.d(TAG,"showForgetPwdDialog()");
        if (xiPuForgetPwdDialog == null) {
            xiPuForgetPwdDialog = new XiPuForgetPwdDialog(mContext, new XiPuDialogCallback() {
                @Override
                public void onCancel() {
                    if (xiPuLoginDialog != null)
                        xiPuLoginDialog.obtainLastUserInfo();
                    else
                        xiPuLoginDialog = new XiPuLoginDialog(mContext);
                    xiPuLoginDialog.show();
                }

                @Override
                public void onConfirm() {
                    // On confirm, the phone number typed in the forget-password dialog becomes the
                    // username and the password is cleared, so the user logs in with the new
                    // password.
                    if (xiPuLoginDialog == null)
                        xiPuLoginDialog = new XiPuLoginDialog(mContext);
                    userNameEt.setText(xiPuForgetPwdDialog.getForgetPhoneEdt().getText()
                            .toString());
                    userPwdEt.setText("");
                    xiPuLoginDialog.show();
                }
            });
        } else
            xiPuForgetPwdDialog.resetView();
        xiPuForgetPwdDialog.show();
    }

    /**
     * One-key registration is allowed only when no saved account exists. With even one entry in
     * the account list, a hint toast appears and this dialog stays open.
     */
    private void showOneKeyRegisterDialog() {
        SOLogUtil.d(TAG,"showOneKeyRegisterDialog()");
        if (mAdapter.getCount() > 0) {
            SOToastUtil.showShort(mContext.getString(SOCommonUtil.getRes4Str(mContext,"xp_one_key_hint")));// 只限注册一个一键注册账号
        } else {
            dismiss();
            if (xiPuRegisterDialog == null) {
                xiPuRegisterDialog = new XiPuRegisterDialog(mContext, ParamUtil.REGISTER_ACCOUNT,
                        new XiPuDialogCallback() {
                            @Override
                            public void onCancel() {
                                if (xiPuLoginDialog != null)
                                    xiPuLoginDialog.obtainLastUserInfo();
                                else
                                    xiPuLoginDialog = new XiPuLoginDialog(mContext);
                                xiPuLoginDialog.show();
                            }

                            @Override
                            public void onConfirm() {
                                // Registration success goes through the same userCallBack as
                                // login, so the identity, bind-phone and announcement steps also
                                // follow a registration.
                                userCallBack();
                            }
                        });
            } else
                xiPuRegisterDialog.setRegisterType(ParamUtil.REGISTER_ACCOUNT, true);
            xiPuRegisterDialog.show();
        }
    }

    private void showPhoneRegisterDialog() {
        SOLogUtil.d(XiPuUtil.TAG,"showPhoneRegisterDialog()");
        if (xiPuRegisterDialog == null) {
            xiPuRegisterDialog = new XiPuRegisterDialog(mContext, ParamUtil.REGISTER_PHONE,
                    new XiPuDialogCallback() {
                        @Override
                        public void onCancel() {
                            if (xiPuLoginDialog != null)
                                xiPuLoginDialog.obtainLastUserInfo();
                            else
                                xiPuLoginDialog = new XiPuLoginDialog(mContext);
                            xiPuLoginDialog.show();
                        }

                        @Override
                        public void onConfirm() {
                            userCallBack();
                        }
                    });
        } else {
            // A reused register dialog is cleared and switched to phone mode, because the one-key
            // path may have left it in account mode.
            xiPuRegisterDialog.resetView();
            xiPuRegisterDialog.setRegisterType(ParamUtil.REGISTER_PHONE, true);
        }
        xiPuRegisterDialog.show();
    }

    /**
     * Treats the last element of the saved list as the most recent account, fills both fields and
     * moves both cursors to the end. The adapter is refreshed even when the list is null or empty,
     * so the drop-down always matches ParamUtil.
     */
    public void obtainLastUserInfo() {
        List<UserModel> tempArrayList = ParamUtil.getUserModelList();
        if (tempArrayList != null && tempArrayList.size() > 0) {
            UserModel tempUserModel = tempArrayList.get(tempArrayList.size() - 1);
            userNameEt.setText(tempUserModel.getUsername());
            userPwdEt.setText(tempUserModel.getPassword());
            userNameEt.setSelection(userNameEt.getText().toString().length());
            userPwdEt.setSelection(userPwdEt.getText().toString().length());
        }
        mAdapter.notifyUserDataChange(tempArrayList);
    }

    /**
     * Builds display rows of the form "key :  value", with a colon followed by two spaces, because
     * concat adds another space before each value. configListItemClick depends on this spacing.
     * Values are read on each call, and environment shows testApi only when SERVER_URL contains
     * "test".
     */
    public void obtainLastConfigInfo() {
        String[] params = new String[]{
                "sdk_code : ".concat(" "+ "75"),
                "pkg_name : ".concat(" "+mContext.getPackageName()),
                "xp_channel : ".concat(" "+ ParamUtil.getCommonParams(mContext).get("channel")),
                "environment : ".concat(" "+(XiPuConfigInfo.SERVER_URL.contains("test")?"testApi":"api")),
                "kid : ".concat(" "+ ParamUtil.getCommonParams(mContext).get("kid")),
                "oaid : ".concat(" "+ ParamUtil.getOaid()),
                "ip : ".concat(" "+ ParamUtil.getIP()),
                "app_id : ".concat(" "+ ParamUtil.getAppID()),
                "app_secret : ".concat(" "+ ParamUtil.getAppsecret()),
                "use_splash : ".concat(" "+ ParamUtil.isUseSplash()),
                "use_jrtt : ".concat(" "+ ParamUtil.isUseJrtt()),
                "use_uc : ".concat(" "+ ParamUtil.isUseUC()),
                "jrtt_id : ".concat(" "+ ParamUtil.getJrttAid()),
                "uc_id : ".concat(" "+ ParamUtil.getUCAppId()),
                "gdt_id : ".concat(" "+ GDTUtils.getInstance().getUserActionSetID(mContext)),
                "gdt_key : ".concat(" "+GDTUtils.getInstance().getAppSecretKey(mContext)),
                "ks_appid : ".concat(" "+KSUtils.getInstance().getKSAppid(mContext)),
                "ks_appname : ".concat(" "+KSUtils.getInstance().getKSAppName(mContext)),
                "ks_channel: ".concat(" "+KSUtils.getInstance().getKSChannel(mContext))
        };
        configAdapter.notifyUserDataChange(params);
    }

    /**
     * Checks run in the order network, username, password, and the first failure shows a toast and
     * stops. The text is not trimmed, so a field holding only spaces passes.
     */
    private void doLogin(){
        if (!SONetworkUtil.isNetworkAvailable(mContext)) {
            SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_tip_network"));
            return;
        }
        if (TextUtils.isEmpty(userNameEt.getText().toString())) {
            SOToastUtil
                    .showShort(SOCommonUtil.S(mContext, "xp_tip_username_empty"));
            return;
        }
        if (TextUtils.isEmpty(userPwdEt.getText().toString())) {
            SOToastUtil
                    .showShort(SOCommonUtil.S(mContext, "xp_tip_password_empty"));
            return;
        }

        loginNetWork(userNameEt.getText().toString(), userPwdEt.getText().toString());
    }

    /**
     * The login button is disabled and a progress dialog is shown before the request, and
     * onFinished undoes both. The common parameters from ParamUtil get app_id, username and
     * password added before the post.
     */
    private void loginNetWork(final String username, final String password) {

        SOLogUtil.d(XiPuUtil.TAG,"loginNetWork(): "+username);

        loginTv.setEnabled(false);
        DialogUtil.getInstance().showProgressDialog(mContext,false,0);
        HashMap<String, String> hashParams = ParamUtil.getCommonParams(mContext);
        hashParams.put("app_id",ParamUtil.getAppID());
        hashParams.put("username", username);
        hashParams.put("password", password);
        SORequestParams params = new SORequestParams(
                XiPuConfigInfo.LOGIN_URL, hashParams);
        SOHttpConnection.post(XiPuUtil.mActivity, params,
                new SOCallBack.SOCommonCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        SOLogUtil.d(XiPuUtil.TAG,result);
                        try {

                            // The payload is read from the second element of the array returned by
                            // fromJson. An empty array skips all parsing but still reaches
                            // userCallBack.
                            String[] datas = SOJsonMapper.fromJson(result);
                            if (datas.length != 0) {
                                XPJSONObject jsondata = new XPJSONObject(datas[1]);
                                UserModel userModel = JSON.parseObject(jsondata.getStringDef("userentity"),
                                        UserModel.class);
                                // The typed username and password overwrite what the server sent,
                                // so the saved account list keeps the credentials that actually
                                // worked. The updated list is then saved.
                                if (userModel != null) {
                                    userModel.setUsername(username);
                                    userModel.setPassword(password);
                                    ParamUtil.setUserModel(userModel);
                                    ParamUtil.saveUserEntityList(XiPuUtil.mActivity);
                                }
                                // Each optional section is read only when its key is present. A
                                // missing key leaves the value from any earlier login unchanged in
                                // ParamUtil.
                                if (jsondata.has("center")){
                                    List<BallMenuModel> menuList = JSON.parseArray(jsondata.getStringDef("center"),
                                            BallMenuModel.class);
                                    if(menuList != null && menuList.size() > 0)
                                        ParamUtil.setMenuModelList(menuList);
                                }
                                if (jsondata.has("notification")){
                                    AnnouncementModel announcementModel = JSON.parseObject(jsondata.getStringDef("notification"),
                                            AnnouncementModel.class);
                                    ParamUtil.setAnnouncementModel(announcementModel);
                                }
                                // Only the first marquee entry is kept. A key that is present but
                                // holds an empty list clears the stored marquee.
                                if (jsondata.has("game_announce_config")){
                                    List<MarqueeModel> marqueeModelList = JSON.parseArray(jsondata.getStringDef("game_announce_config"),
                                            MarqueeModel.class);
                                    if (marqueeModelList != null&&marqueeModelList.size() > 0){
                                        ParamUtil.setMarqueeModel(marqueeModelList.get(0));
                                        SOLogUtil.d(TAG,"获取到跑马灯实例");
                                    }else {
                                        ParamUtil.setMarqueeModel(null);
                                    }
                                }
                                // These flags are stored as strings. userCallBack and
                                // loginCallBack later compare them with "1" or "0".
                                if (jsondata.has("need_identity")){
                                    ParamUtil.setNeedIdentity(jsondata.getStringDef("need_identity"));
                                }
                                if (jsondata.has("force_identity")){
                                    ParamUtil.setForceIdentity(jsondata.getStringDef("force_identity"));
                                }
                                if (jsondata.has("identity_status")){
                                    ParamUtil.setIdentityStatus(jsondata.getStringDef("identity_status"));
                                }
                                if (jsondata.has("needbind")){
                                    ParamUtil.setNeedBind(jsondata.getStringDef("needbind"));
                                }
                                if(jsondata.has("show_identity")){
                                    ParamUtil.setShowIdentity(jsondata.getStringDef("show_identity"));
                                }

                                if(jsondata.has("device_id")){
                                    SPUtil.setDeviceId(mContext,jsondata.getStringDef("device_id"));
                                }

                            }
                            // This call is inside the try, so an exception thrown later in the
                            // follow-up flow is also caught below and clears the user model.
                            userCallBack();
                        } catch (Exception e) {
                            // Clearing the user keeps a later userCallBack or loginCallBack from
                            // reporting a half-parsed login. A server-side error shows its own
                            // message, and any other error shows the generic text with the message
                            // appended.
                            ParamUtil.setUserModel(null);
                            SOLogUtil.e(TAG,e.toString());
                            if (e instanceof SOServertReturnErrorException) {
                                SOToastUtil.showShort(e.getMessage());
                            } else {
                                SOToastUtil.showShort(SOCommonUtil.S(mContext,
                                        "xp_tip_server_error")
                                        + "(" + e.getMessage() + ")");
                            }
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onHttpError(Throwable ex, boolean isOnCallback) {
                        SOToastUtil.showShort(SOCommonUtil.S(mContext,
                                "xp_tip_server_error")
                                + "(" + ex.getMessage() + ")");
                    }

                    @Override
                    public void onCodeError(SOCallBack.CodeErrorException ex) {
                        SOToastUtil.showShort(SOCommonUtil.S(mContext,
                                "xp_tip_server_error")
                                + "(" + ex.getMessage() + ")");
                    }

                    @Override
                    public void onFinished() {
                        DialogUtil.getInstance().dismissProgressDialog();
                        loginTv.setEnabled(true);
                    }
                });
    }

    /**
     * Without a host callback it shows a toast and stops, and this dialog stays open. With a null
     * user model nothing further happens. Otherwise dialogList is cleared and rebuilt from the
     * current flags, so a repeated call does not add the same steps twice.
     */
    private void userCallBack() {
        if (mAdapter != null)
            mAdapter.notifyUserDataChange(ParamUtil.getUserModelList());
        if (XiPuSDK.getInstance().getCallback() == null){
            SOToastUtil.showLong(XiPuUtil.mActivity.getString(SOCommonUtil.getRes4Str(mContext,"xp_no_callback")));
            SOLogUtil.d(TAG,"userCallBack() is null");
            return;//未设置登录成功回调,以下逻辑不执行
        }
        if (ParamUtil.getUserModel() != null){
            if (dialogList != null && dialogList.size() > 0){
                dialogList.clear();
            }
            if ("1".equals(ParamUtil.getNeedIdentity())) {
                dialogList.add(USERCALLBACK_TYPE.USERCALLBACK_BIND_IDENTITY);
            }
            if ("1".equals(ParamUtil.getNeedBind())) {
                // A stored value of 0 means the reminder was never postponed. The age in whole
                // days uses integer division by 86,400,000 ms: a postpone 8 days old gives 8, so
                // the stored value is removed and the prompt queued; one 3 days old gives 3, so it
                // is skipped. Math.abs lets a timestamp 7 or more days in the future prompt too.
                Long notBind = SPUtil.getNotRemindBindPhone(mContext,ParamUtil.getUserModel().getUsername());
                long days = (System.currentTimeMillis() - notBind) / (1000*60*60*24);
                if (Math.abs(days)>=7 || notBind==0){
                    SPUtil.removeNotRemindBindPhone(mContext,ParamUtil.getUserModel().getUsername());
                    dialogList.add(USERCALLBACK_TYPE.USERCALLBACK_BIND_PHONE);
                }
            }
            if (ParamUtil.getAnnouncementModel() != null) {
                dialogList.add(USERCALLBACK_TYPE.USERCALLBACK_ANNOUNCEMENT);// 登陆成功中心公告
            }
            runDialog();
        }
    }

    /**
     * Removes and handles the head of the queue. The identity and bind-phone dialogs call
     * runDialog again on confirm, which moves the chain forward. The announcement step continues
     * through its own buttons. An empty queue, or an enum value with no case, ends in
     * loginCallBack.
     */
    public void runDialog(){
        if (dialogList.size() > 0) {
            USERCALLBACK_TYPE mUSERCALLBACK_TYPE = dialogList.remove(0);
            switch (mUSERCALLBACK_TYPE) {
                case USERCALLBACK_ANNOUNCEMENT:
                    showAnnouncement();
                    break;
                case USERCALLBACK_BIND_IDENTITY:
                    // The identity and bind-phone dialogs are reused across logins; resetView
                    // clears the previous input before they are shown again.
                    if (xiPuIdentityDialog == null) {
                        xiPuIdentityDialog = new XiPuIdentityDialog(mContext, new XiPuDialogCallback() {
                            @Override
                            public void onCancel() {
                                if (xiPuLoginDialog != null)
                                    obtainLastUserInfo();
                                else
                                    xiPuLoginDialog = new XiPuLoginDialog(mContext);
                                xiPuLoginDialog.show();
                            }

                            @Override
                            public void onConfirm() {
                                runDialog();
                            }
                        });
                    } else
                        xiPuIdentityDialog.resetView();
                    xiPuIdentityDialog.show();
                    break;
                case USERCALLBACK_BIND_PHONE:
                    if (xiPuBindPhoneDialog == null) {
                        xiPuBindPhoneDialog = new XiPuBindPhoneDialog(mContext, new XiPuDialogCallback() {

                            @Override
                            public void onCancel() {
                                if (xiPuLoginDialog != null)
                                    xiPuLoginDialog.obtainLastUserInfo();
                                else
                                    xiPuLoginDialog = new XiPuLoginDialog(mContext);
                                xiPuLoginDialog.show();
                            }

                            @Override
                            public void onConfirm() {
                                runDialog();
                            }
                        });
                    } else
                        xiPuBindPhoneDialog.resetView();
                    xiPuBindPhoneDialog.show();
                    break;
                default:
                    loginCallBack();
                    break;
            }
        }else {
            loginCallBack();
        }
    }
    /**
     * Hides the account list, then picks the display by announcement type. For txt, the confirm
     * button opens the URL if one is set, and only when can_close is "1" does it dismiss and
     * continue to loginCallBack; otherwise the announcement stays up. For img and html, this
     * method starts an activity with the model as an extra and does not call loginCallBack. Any
     * other type shows nothing.
     */
    private void showAnnouncement(){
        try {
            userListRootRLayout.setVisibility(View.GONE);
            AnnouncementModel tempAnnouncementModel = ParamUtil
                    .getAnnouncementModel();
            if (tempAnnouncementModel != null) {
                final String type = tempAnnouncementModel.getType();
                final String title = tempAnnouncementModel.getTitle();
                final String content = tempAnnouncementModel.getContent();
                tempAnnouncementModel.getImage();
                tempAnnouncementModel.getWidth();
                tempAnnouncementModel.getHeight();
                final String can_close = tempAnnouncementModel.getCan_close();
                final String url = tempAnnouncementModel.getUrl();
                if ("txt".equals(type)) { // txt is Dialog

                    XiPuDialog.Builder builder = new XiPuDialog.Builder(mContext);
                    builder.setTitle(title)
                            .setMessage(content)
                            .setConfirm(
                                    SOCommonUtil.S(mContext,
                                            "xp_confirm"))
                            .setButtonState(XiPuDialog.BTN_STATE_CONFIRM).setCancelable(false);
                    builder.setPositiveButton(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if (!TextUtils.isEmpty(url)) {
                                Intent intent=new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                Uri content_url = Uri.parse(url);
                                intent.setData(content_url);
                                XiPuUtil.mActivity.startActivity(intent);
                            }
                            if ("1".equals(can_close)) {
                                dialog.dismiss();
                                loginCallBack();
                            }
                        }
                    });
                    // The login dialog is dismissed right after the text announcement appears, so
                    // only the announcement remains on screen.
                    builder.create().show();
                    if (xiPuLoginDialog != null)
                        xiPuLoginDialog.dismiss();
                } else if ("img".equals(type)) {
                    Intent tempIntent = new Intent(mContext,
                            ImageNotifyActivity.class);
                    tempIntent.putExtra("announcement_model",
                            tempAnnouncementModel);
                    tempIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // The two announcement activities use separate request codes, so a result
                    // handler can tell whether the image or the web view finished.
                    XiPuUtil.mActivity.startActivityForResult(tempIntent,
                            14001);
                } else if ("html".equals(type)) {
                    Intent tempIntent = new Intent(mContext,
                            WebNotifyActivity.class);
                    tempIntent.putExtra("announcement_model",
                            tempAnnouncementModel);
                    tempIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    XiPuUtil.mActivity.startActivityForResult(tempIntent,
                            14002);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds the map given to the host. The timestamp uses the server's times value, or the
     * current milliseconds as a string when that is empty. Register reports run only for new
     * users, each behind its own flags. With no user model the map stays empty but is still sent.
     * The marquee job always starts after loginSuccess; the identity timer starts only when
     * identity_status is "0" and show_identity is "1". dismiss runs last on every path.
     */
    private void loginCallBack(){
        /** 当登录或者注册任何一个结束时 callback中的参数设定 **/
        UserModel tempUserModel = ParamUtil.getUserModel();
        HashMap hashMap = new HashMap<>();
        if (tempUserModel != null) {
            hashMap.put("sign", tempUserModel.getSign());
            hashMap.put("openid", tempUserModel.getOpenid());
            hashMap.put("timestamp", TextUtils.isEmpty(tempUserModel.getTimes()) ? (System.currentTimeMillis() + "") : tempUserModel.getTimes());
            hashMap.put("is_newuser", tempUserModel.is_newuser());
            hashMap.put("identity_status",ParamUtil.getIdentityStatus());

            // 注册上报
            if (ParamUtil.isUseJrtt() && tempUserModel.is_newuser() && tempUserModel.is_report()){
                JRTTUtils.getInstance().jrttRegister(mContext);
            }
            // This register report needs three things at once: a new user, the user's
            // is_ysdk_report equal to "1", and ysdk_report enabled in the config.
            if ((tempUserModel.is_newuser() && TextUtils.equals("1",tempUserModel.getIs_ysdk_report())) && ParamUtil.getConfigModel() != null && ParamUtil.getConfigModel().isYsdk_report()){
                GDTUtils.getInstance().gdtRegister(mContext);
            }
            if (ParamUtil.isUseUC() && tempUserModel.is_newuser() && tempUserModel.is_report()){
                UCUtils.getInstance().ucRegister();
            }

            if (ParamUtil.getConfigModel() != null&& ParamUtil.getConfigModel().isYsdk_report()){//登录上报根据ysdk_report配置判断
                HIOUtils.getInstance().hioLogin();
            }
            if (tempUserModel.is_newuser() && tempUserModel.is_report()){
                KSUtils.getInstance().onRegister();
            }
        }
        // onNextDayStay and setIsStart run whether or not a user model exists.
        KSUtils.getInstance().onNextDayStay();
        ParamUtil.setIsStart(true);
        try {
            if (XiPuSDK.getInstance().getCallback() != null){
                XiPuSDK.getInstance().getCallback().loginSuccess(hashMap);
                XiPuMarqueeManager.getInstance().startMarqueeTimedJob();// 登陆后成功启动跑马灯
                SOLogUtil.d(TAG,"---"+ParamUtil.getIdentityStatus()+"---"+ParamUtil.getShowIdentity());
                if ("0".equals(ParamUtil.getIdentityStatus()) && "1".equals(ParamUtil.getShowIdentity()))  {
                    XiPuThreadManager.getInstance().startIdentityTimedJob();// 登陆后成功启动实名制计时
                }
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }
        dismiss();
    }

    @Override
    public void accountListItemClick(UserModel accountInfo) {
        userNameEt.setText(accountInfo.getUsername());
        userPwdEt.setText(accountInfo.getPassword());
        userListRootRLayout.setVisibility(View.GONE);
        userListImgBtn.setImageResource(mXpRes_arrow_down);
    }

    @Override
    public void deleteUser(String username) {
        if (TextUtils.isEmpty(username))
            return;
        if (username.equals(userNameEt.getText().toString())) {
            userNameEt.setText("");
            userPwdEt.setText("");
        }
    }

    @Override
    public void hideUserListView() {
        userListImgBtn.setImageResource(mXpRes_arrow_down);
        userListRootRLayout.setVisibility(View.GONE);
        userNameEt.setText("");
        userPwdEt.setText("");
    }

    @Override
    public void configListItemClick(String value) {
        if (!value.contains(":"))
            return;
        String s = value.substring(value.indexOf(":")+3);
        putTextIntoClip(mContext,s);
        SOToastUtil.showShort(value.substring(0,value.indexOf(":")) + " 已复制到剪切板");
    }
    /**
     * Fetched once from the system service on first copy and cached for later copies.
     */
    private ClipboardManager clipboardManager;
    private ClipData clipData;
    private void putTextIntoClip(Context context, String text){
        if (clipboardManager == null)
            clipboardManager = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);//获取剪贴板管理
        clipData = ClipData.newPlainText("copy Params",text);
        clipboardManager.setPrimaryClip(clipData);//将Clip复制到剪贴板
    }

    @Override
    public void show(){
        try {
            SystemUiUtils.getInstance().hideSystemUi(this);
            super.show();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }catch (Exception e){
            SOLogUtil.e(TAG,"show()"+e.getMessage());
        }
    }
}
