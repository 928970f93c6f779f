/*
 * Drives the SDK's login screen: one layout holds the login, account registration, phone
 * registration, password reset, phone binding, identity binding and agreement panels, and
 * switchShowView picks which ones are visible. All clicks land in onClick, which calls a
 * validating method; that method sends a request through SOHttpConnection and handles the reply in
 * an anonymous callback whose onFinished closes the progress dialog. A login or registration
 * stores the user and the server flags in ParamUtil. userCallBack then fills dialogList with the
 * identity, phone and announcement steps, and runDialog shows them one by one as each is confirmed
 * or skipped. An empty queue reaches loginCallBack, which notifies the game and finishes the
 * activity, while the three verification-code flows share one countdown timer that
 * CURRENT_SEND_CODE points at the right send button.
 */
package com.valtavo.msdk.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.startobj.util.check.SOCheckUtil;
import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.http.SOCallBack;
import com.startobj.util.http.SOCallBack.CodeErrorException;
import com.startobj.util.http.SOHttpConnection;
import com.startobj.util.http.SOJsonMapper;
import com.startobj.util.http.SORequestParams;
import com.startobj.util.http.SOServertReturnErrorException;
import com.startobj.util.log.SOLogUtil;
import com.startobj.util.network.SONetworkUtil;
import com.startobj.util.string.SOStringUtil;
import com.startobj.util.toast.SOToastUtil;
import com.valtavo.msdk.XiPuSDK;
import com.valtavo.msdk.callback.XiPuUserAdapterCallback;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.config.XiPuConfigInfo.USERCALLBACK_TYPE;
import com.valtavo.msdk.custom.adapter.UserAdapter;
import com.valtavo.msdk.custom.dialog.XiPuDialog;
import com.valtavo.msdk.custom.json.XPJSONObject;
import com.valtavo.msdk.manager.marquee.XiPuMarqueeManager;
import com.valtavo.msdk.manager.thraed.XiPuThreadManager;
import com.valtavo.msdk.model.AnnouncementModel;
import com.valtavo.msdk.model.BallMenuModel;
import com.valtavo.msdk.model.ConfigModel;
import com.valtavo.msdk.model.MarqueeModel;
import com.valtavo.msdk.model.UserModel;
import com.valtavo.msdk.util.DialogUtil;
import com.valtavo.msdk.util.GDTUtils;
import com.valtavo.msdk.util.HIOUtils;
import com.valtavo.msdk.util.JRTTUtils;
import com.valtavo.msdk.util.KSUtils;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.SPUtil;
import com.valtavo.msdk.util.UCUtils;
import com.valtavo.msdk.util.XiPuUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 登陆界面 登陆主界面、忘记密码界面、手机验证绑定界面、手机注册界面、帐号注册界面、用户协议界面
 */
public class LoginActivity extends XiPuBaseActivity implements XiPuUserAdapterCallback {

	private static final String TAG = LoginActivity.class.getName();

	// 页面标示
	private static final int MAIN_VIEW = 901;
	/**
	 * Panel identifiers passed to switchShowView; they are only compared for equality there, so
	 * each value just has to differ from the others.
	 */
	private static final int REGISTERACCOUNT_VIEW = 902;
	private static final int REGISTERPHONE_VIEW = 903;
	private static final int BINDPHONE_VIEW = 904;
	private static final int SELECTED_FORGET_PWD_VIEW = 803;
	private static final int BINDIDENTITY_VIEW = 906;
	/**
	 * Send-code modes stored in CURRENT_SEND_CODE before sendVerifyCode runs; the countdown and
	 * the success handler read that field to decide which of the three send buttons to disable and
	 * relabel.
	 */
	private static final int REGISTER_PHONE_SEND_CODE = 1001;
	private static final int FORGET_PWD_SEND_CODE = 1002;
	private static final int BIND_PHONE_SEND_CODE = 1003;
	
	// 选择短信验证码发送
	private int CURRENT_SEND_CODE = REGISTER_PHONE_SEND_CODE;
	// Login view
	// 根布局
	private RelativeLayout mXpLayout_login_root;
	// 返回按钮
	private ImageButton mXpLayout_login_back;
	/**
	 * Customer-service entry points; initUrlView shows both and makes them open the configured
	 * service URL, or hides them when the config carries no such URL.
	 */
	private RelativeLayout mXpLayout_login_service;
	private TextView mXpTv_login_service_tv;
	private TextView mXpTv_login_title_name;
	// 跳过实名认证
	private ImageView mXpIv_identity_jump;
	// 登录主页面
	private RelativeLayout mXpLayout_login_main;
	// 手机号注册页面
	private RelativeLayout mXpLayout_login_register_phone;
	// 忘记密码页面
	private RelativeLayout mXpLayout_login_forget_pwd;
	// 帐号注册页面
	private RelativeLayout mXpLayout_login_register_account;
	// 手机绑定
	private RelativeLayout mXpLayout_login_bind_phone;
	// 身份绑定
	private RelativeLayout mXpLayout_login_bind_identity;
	/**
	 * Overlay holding the agreement text; showUserAgreementView makes it visible and the close
	 * icon hides it again, independently of switchShowView.
	 */
	private RelativeLayout mXpLayout_login_user_agreement;
	private TextView mXpTv_login_register_phone;
	private TextView mXpTv_login_oneKey_register;
	private TextView mXpTv_login_forget_password;
	private TextView mXpTv_login_now_login;
	// 忘记密码相关
	private EditText mXpEt_forget_phone;
	private EditText mXpEt_forget_code;
	private EditText mXpEt_forget_new_pwd;
	private TextView mXpTv_forget_send_code;
	private TextView mXpTv_forget_confirm;
	// 手机号码注册页面
	private EditText mXpEt_register_phone;
	private TextView mXpTv_register_sendCode;
	private EditText mXpEt_register_code;
	private EditText mXpEt_register_pwd;
	// 手机号码注册
	private TextView mXpTv_register_phone_register;
	// 帐号注册页面
	private EditText mXpEt_register_account_name;
	private EditText mXpEt_register_account_pwd;
	// 帐号注册
	private TextView mXpTv_register_account_register;
	private TextView mXpTv_register_account_jump;
	private TextView mXpTv_register_phone_jump;
	// 绑定手机号码
	// 手机号码
	private EditText mXpEt_bind_phone;
	//验证码编辑
	private EditText mXpEt_bind_code;
	private TextView mXpTv_bind_sendCode;
	private TextView mXpTv_bind_phone_confirm;
	private TextView mXpTv_bind_phone_jump;
	// 绑定身份证
	private EditText mXpEt_bind_identity_name;
	private EditText mXpEt_bind_identity_card;
	private TextView mXpTv_bind_identity_confirm;
	//绑定手机不再提醒选择框
	private CheckBox mXpCb_bind_phone_remind;
	private TextView mXpTv_bind_phone_remind;
	// 用户协议页面
	private ScrollView mXpSl_user_agreement_scrollview;
	private TextView mXpTv_user_agreement_content;
	private ImageView mXpIv_user_agreement_close;
	// 用户列表
	private RelativeLayout mXpLayout_list_root;
	/**
	 * List inside mXpLayout_list_root; initUrlView attaches mAdapter to it once a config model
	 * exists.
	 */
	private ListView mXpLv_login_listView;
	private ImageButton mXpIb_login_userList;
	private UserAdapter mAdapter;
	private EditText mXpEt_login_username;
	private EditText mXpEt_login_password;
	private ImageButton mXpIb_login_showPwd;
	// 协议勾
	private CheckBox mXpCb_register_account_protocol;
	private CheckBox mXpCb_register_phone_protocol;
	// Res
	private int mXpRes_eye_open;
	private int mXpRes_eye_close;
	private int mXpRes_arrow_up;
	private int mXpRes_arrow_down;
	// Boolean
	private boolean isShowPwd_Login = false;
	/**
	 * Set after a successful password reset so that the next switch to MAIN_VIEW fills the
	 * username with the phone number from the reset form instead of the last saved account; that
	 * switch clears the flag again.
	 */
	private boolean isForget_setLoginAccount = false;
	// 手机短信验证码倒计时
	private CountDownTimer timer;
	/**
	 * Countdown length in milliseconds, read by sendTimer when it builds a timer; onTick
	 * overwrites it with the time left and timeClear puts it back to 60000, so a new timer
	 * normally runs the full minute.
	 */
	private long millis = 60000;
	// 对话框堆栈
	private ArrayList<USERCALLBACK_TYPE> dialogList = new ArrayList<XiPuConfigInfo.USERCALLBACK_TYPE>();
	/**
	 * Message 12301 is posted by onActivityResult when an image or web announcement activity
	 * returns, so the queue advances on the main thread after that activity has closed.
	 */
	private Handler dialogHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// 12301 对话框堆栈未空,进行执行下一个对话框或登陆成功回调
			if(msg.what == 12301){
				runDialog();
			}
		}
	};

    /**
     * Last registration or password-reset success dialog, kept so releaseView can dismiss it if it
     * is still showing.
     */
    private XiPuDialog mXiPuDialog;
	@Override
	public void initView() {
		// initUrlView runs last because it calls switchShowView, which touches fields from every
		// panel that the earlier init calls look up.
		setContentView(SOCommonUtil.getRes4Lay(getApplicationContext(),
				"xp_activity_login"));
		// 布局控件初始化
		initLayoutView();
		// 标题控件初始化
		initTitleView();
		// 登陆页面控件初始化
		initMainView();
		// 忘记密码页面控件初始化
		initForgetPwdView();
		// 手机号码注册页面控件初始化
		initRegisterPhoneView();
		// 手机号码绑定页面控件初始化
		initBindPhoneView();
		// 绑定身份证控件初始化
		initBindIdentityView();
		// 用户协议页面控件初始化
		initUserAgreementView();
		// 帐号注册控件初始化
		initRegisterView();
		// 资源控件初始化
		initRes();
		//初始化配置中的URL
		initUrlView();
	}

	@Override
	public void initData(Bundle bundle) {
	}

	@Override
	public void initExecute() {
		// The adapter starts empty; obtainLastUserInfo and userCallBack later hand it the saved
		// account list.
		mAdapter = new UserAdapter(this, new ArrayList<UserModel>());
	}

	@Override
	public void initListener() {
		// Every clickable view here routes to onClick on this activity, which tells them apart by
		// resource id.
		mXpLayout_login_back.setOnClickListener(this);
		mXpIb_login_userList.setOnClickListener(this);
		mXpIb_login_showPwd.setOnClickListener(this);
		mXpTv_login_forget_password.setOnClickListener(this);
		mXpTv_login_now_login.setOnClickListener(this);
		mXpTv_login_register_phone.setOnClickListener(this);
		mXpTv_login_oneKey_register.setOnClickListener(this);
		mXpTv_forget_send_code.setOnClickListener(this);
		mXpTv_forget_confirm.setOnClickListener(this);
		mXpTv_register_sendCode.setOnClickListener(this);
		mXpTv_register_phone_register.setOnClickListener(this);
		mXpTv_bind_sendCode.setOnClickListener(this);
		mXpTv_bind_phone_remind.setOnClickListener(this);
		mXpTv_bind_phone_confirm.setOnClickListener(this);
		mXpTv_bind_phone_jump.setOnClickListener(this);
		mXpTv_bind_identity_confirm.setOnClickListener(this);
		mXpTv_login_title_name.setOnClickListener(this);
		mXpTv_register_account_register.setOnClickListener(this);
		mXpTv_register_account_jump.setOnClickListener(this);
		mXpTv_register_phone_jump.setOnClickListener(this);
		mXpIv_identity_jump.setOnClickListener(this);
		mXpIv_user_agreement_close.setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// Each id is looked up by resource name at click time, and the first matching branch wins,
		// so an id listed in two branches only ever reaches the earlier one.
		int id = v.getId();
		if (id == SOCommonUtil.getRes4Id(getApplicationContext(), "xp_ib_login_back_newgame_back")) {
			// Leaving the identity panel with back drops the remaining queued post-login dialogs,
			// so returning to MAIN_VIEW does not resume them.
			if(mXpLayout_login_bind_identity.getVisibility() == View.VISIBLE){
				dialogList.clear();
			}
			switchShowView(MAIN_VIEW);
		} else if (id == SOCommonUtil.getRes4Id(getApplicationContext(), "xp_ib_login_userlist")) {
			// Toggles the saved-account dropdown: a hidden list is shown with the up arrow, a
			// shown list is hidden with the down arrow.
			int resId = mXpRes_arrow_down;
			int visibility = View.GONE;
			if (View.GONE == mXpLayout_list_root.getVisibility()) {
				resId = mXpRes_arrow_up;
				visibility = View.VISIBLE;
			} else {
				resId = mXpRes_arrow_down;
				visibility = View.GONE;
			}
			mXpIb_login_userList.setImageResource(resId);
			mXpLayout_list_root.setVisibility(visibility);
		} else if (id == SOCommonUtil.getRes4Id(getApplicationContext(), "user_identity_jump")) {
			// Skipping identity binding moves on to the next queued dialog, or to loginCallBack
			// when none are left.
			runDialog();
		} else if (id == SOCommonUtil.getRes4Id(getApplicationContext(), "xp_ib_login_showpwd")) {
			// 登陆密码显示隐藏
			int resId = 0;
			int inputType = 0;
			// isShowPwd_Login true means the password is currently visible, so this click masks it
			// again; the flag flips only after the input type has changed.
			if (isShowPwd_Login) {
				resId = mXpRes_eye_close;
				inputType = InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD;
			} else {
				resId = mXpRes_eye_open;
				inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
			}
			mXpIb_login_showPwd.setImageResource(resId);
			mXpEt_login_password.setInputType(inputType);
			isShowPwd_Login = !isShowPwd_Login;
			// Changing the input type can move the cursor, so it is put back at the end of the
			// text.
			mXpEt_login_password.setSelection(mXpEt_login_password.getText()
					.length());
		} else if (id == SOCommonUtil.getRes4Id(getApplicationContext(), "xp_tv_login_forget_password")) {
			// 忘记密码文字点击
			switchShowView(SELECTED_FORGET_PWD_VIEW);
		} else if (id == SOCommonUtil.getRes4Id(getApplicationContext(), "xp_tv_login_phone_register")) {
			// 手机号码注册文字点击
			switchShowView(REGISTERPHONE_VIEW);
		} else if (id == SOCommonUtil.getRes4Id(getApplicationContext(), "xp_tv_forget_sendcode")) {
			// 电话号码忘记密码发送验证码点击
			CURRENT_SEND_CODE = FORGET_PWD_SEND_CODE;
			// CURRENT_SEND_CODE is set before the call because the success handler and the
			// countdown read it to pick which send button to drive.
			sendVerifyCode(mXpEt_forget_phone.getText().toString());
		} else if (id == SOCommonUtil.getRes4Id(getApplicationContext(), "xp_tv_forget_phone_confirm")) {
			// 电话号码忘记密码确定
			forgetForSetNewPwd(mXpEt_forget_phone.getText().toString(),
					mXpEt_forget_code.getText().toString(),
					mXpEt_forget_new_pwd.getText().toString());
		} else if (id == SOCommonUtil.getRes4Id(getApplicationContext(), "xp_tv_login_now_login")) {
			// 登录
			login(mXpEt_login_username.getText().toString(),
					mXpEt_login_password.getText().toString());
		} else if (id == SOCommonUtil.getRes4Id(getApplicationContext(), "xp_tv_login_onekey_register")) {
			// 一键注册
			if (mAdapter.getCount() > 0) {
				SOToastUtil.showShort(getString(SOCommonUtil.getRes4Str(
						getApplicationContext(), "xp_one_key_hint")));
				return;
			}
			// The random-account request is asynchronous; the panel is shown at once and its
			// fields are filled when the request finishes.
			createRandomAccountFromInternet();
			switchShowView(REGISTERACCOUNT_VIEW);
		} else if (id == SOCommonUtil.getRes4Id(getApplicationContext(), "xp_tv_register_account_register")) {
			// 用户名注册,随机账号注册
			register4Account(mXpEt_register_account_name.getText().toString(),
					mXpEt_register_account_pwd.getText().toString());
		} else if (id == SOCommonUtil.getRes4Id(getApplicationContext(), "xp_tv_register_account_agree_protocol2")
				|| id == SOCommonUtil.getRes4Id(getApplicationContext(), "xp_tv_register_phone_agree_protocol2")) {
			// 点击用户协议显示用户协议界面
			if (ParamUtil.getConfigModel() == null) {
				SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
						"xp_tip_server_error"));
				return;
			}
			getAgreementContent();
		} else if (id == SOCommonUtil.getRes4Id(getApplicationContext(), "xp_user_agreement_close")) {
			// 关闭用户协议界面
			mXpLayout_login_user_agreement.setVisibility(View.GONE);
			// 让ScrollView滚动回顶部
			mXpSl_user_agreement_scrollview.post(new Runnable() {

				@Override
				public void run() {
					mXpSl_user_agreement_scrollview
							.fullScroll(ScrollView.FOCUS_UP);
				}
			});

		} else if (id == SOCommonUtil.getRes4Id(getApplicationContext(), "xp_tv_register_sendcode")) {
			// 手机注册发送验证码
			CURRENT_SEND_CODE = REGISTER_PHONE_SEND_CODE;
			sendVerifyCode(mXpEt_register_phone.getText().toString());
		} else if (id == SOCommonUtil.getRes4Id(getApplicationContext(), "xp_tv_register_phone_register")) {
			// 手机注册
			register4APhone(mXpEt_register_phone.getText().toString(),
					mXpEt_register_code.getText().toString(),
					mXpEt_register_pwd.getText().toString());
		} else if (id == SOCommonUtil.getRes4Id(getApplicationContext(), "xp_tv_bind_sendcode")) {
			// 手机绑定发送验证码
			CURRENT_SEND_CODE = BIND_PHONE_SEND_CODE;
			sendVerifyCode(mXpEt_bind_phone.getText().toString());
		} else if (id == SOCommonUtil.getRes4Id(getApplicationContext(), "xp_tv_bind_phone_remind")) {
			//勾选选项
			mXpCb_bind_phone_remind.setChecked(!mXpCb_bind_phone_remind.isChecked());
		}else if (id == SOCommonUtil.getRes4Id(getApplicationContext(), "xp_tv_bind_phone_confirm")) {
			// 手机绑定
			bindPhone(mXpEt_bind_phone.getText().toString(), mXpEt_bind_code.getText().toString());
		}else if (id == SOCommonUtil.getRes4Id(getApplicationContext(), "xp_tv_bind_phone_jump")) {
			// 暂时跳过绑定 继续对话框堆栈
			if(mXpCb_bind_phone_remind.isChecked()){
				SPUtil.setNotRemindBindPhone(getApplicationContext(), ParamUtil.getUserModel().getUsername());
			}
			runDialog();
		} else if (id == SOCommonUtil.getRes4Id(getApplicationContext(), "xp_tv_bind_identity_confirm")) {
			// 绑定身份证
			bindIdentity(mXpEt_bind_identity_name.getText().toString(), mXpEt_bind_identity_card.getText().toString());
		}else if (id == SOCommonUtil.getRes4Id(getApplicationContext(), "xp_tv_bind_identity_cancel")) {
			// 暂时跳过绑定 继续对话框堆栈
			runDialog();
		}else if(id == SOCommonUtil.getRes4Id(getApplicationContext(), "xp_tv_bind_phone_remind") ||
				id == SOCommonUtil.getRes4Id(getApplicationContext(), "xp_cb_bind_phone_remind")){
			mXpCb_bind_phone_remind.setChecked(!mXpCb_bind_phone_remind.isChecked());
		}else if (id == SOCommonUtil.getRes4Id(getApplicationContext(), "xp_tv_login_title_name")){
			// XiPuUtil.countDeveloperTap decides when the taps on the title count; only then is
			// the fixed toast shown.
			if(XiPuUtil.countDeveloperTap()){
				SOToastUtil.showShort("75");
			}
		}
	}

	/**
	 * 点击列表item事件
	 * 
	 * @param model
	 */
	public void accountListItemClick(UserModel model) {
		// Called from the account list adapter: copies the chosen account's stored username and
		// password into the login form and collapses the list.
		mXpEt_login_username.setText(model.getUsername());
		mXpEt_login_password.setText(model.getPassword());
		mXpLayout_list_root.setVisibility(View.GONE);
		mXpIb_login_userList.setImageResource(mXpRes_arrow_down);
	}

	/**
	 * 删除账号回调
	 * 
	 * @param username
	 */
	public void deleteUser(String username) {
		// Clears the login form only when the removed account is the one currently typed in;
		// removing any other account leaves the form alone.
		if (TextUtils.isEmpty(username)) {
			return;
		}
		if (username.equals(mXpEt_login_username.getText().toString())) {
			mXpEt_login_username.setText("");
			mXpEt_login_password.setText("");
		}
	}

	/**
	 * 隐藏账号列表
	 */
	public void hideUserListView() {
		// Besides collapsing the list, this also empties both login fields.
		mXpIb_login_userList.setImageResource(mXpRes_arrow_down);
		mXpLayout_list_root.setVisibility(View.GONE);
		mXpEt_login_username.setText("");
		mXpEt_login_password.setText("");
	}
	/**
	 * 绑定手机
	 * @param phone 手机号
	 * @param verifyCode 验证码
	 */
	private void bindPhone(final String phone,String verifyCode) {
		// Checks run in the order network, phone, code; each stops with its own toast before the
		// progress dialog is shown.
		if (!SONetworkUtil.isNetworkAvailable(getApplicationContext())) {
			SOToastUtil.showShort(SOCommonUtil.S(this, "xp_tip_network"));
			return;
		}
		if (TextUtils.isEmpty(phone)) {
			SOToastUtil.showShort(SOCommonUtil.S(this, "xp_tip_bind_phone_empty"));
			return;
		}
		if (TextUtils.isEmpty(verifyCode)) {
			SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
					"xp_tip_bind_phone_code_empty"));
			return;
		}
		
		DialogUtil.getInstance().showProgressDialog(this, false, 0);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("app_id", ParamUtil.getAppID());
		params.put("platform", ParamUtil.getPlatform());
		params.put("accesstoken", ParamUtil.getAccessToken());
		params.put("phone", phone.trim());
		params.put("verify_code", verifyCode);
		// Binding is a GET carrying the access token from ParamUtil, so the user model and token
		// must already be set by a login or registration.
		SORequestParams requestParams = new SORequestParams(XiPuConfigInfo.BINDPHONE_URL, params);
		SOCallBack.SOCommonCallBack<String> callBack = new SOCallBack.SOCommonCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					// Across this class the array from SOJsonMapper.fromJson is read as message at
					// index 0, data JSON at index 1 and status string at index 2; an empty array
					// is treated as nothing to do.
					String[] requestResults = SOJsonMapper.fromJson(result);
					SOLogUtil.d(TAG, requestResults.toString());
					if (requestResults.length == 0) {
						return;
					} 
					// On success the phone is written into the current user model and the saved
					// account list is persisted; the not-remind mark is then dropped because the
					// phone is now bound.
					ParamUtil.getUserModel().setPhone(phone);
					ParamUtil.saveUserEntityList(LoginActivity.this);
					SPUtil.removeNotRemindBindPhone(getApplicationContext(), ParamUtil.getUserModel().getUsername());
					// Advances the post-login queue; until this point the bind-phone panel stays
					// on screen.
					runDialog();
				} catch (Exception e) {
					SOLogUtil.e(TAG, e.toString());
					// Server-side failures carry a message meant for the user and are shown as
					// they are; any other exception gets the generic server error text.
					if (e instanceof SOServertReturnErrorException) {
						SOToastUtil.showShort(e.getMessage());
					} else {
						SOToastUtil.showShort(SOCommonUtil.S(
								getApplicationContext(), "xp_tip_server_error"));
					}
					e.printStackTrace();
				}
			}
			@Override
			public void onHttpError(Throwable ex, boolean isOnCallback) {
				SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
						"xp_tip_server_error")
						+ "(" + ex.getMessage() + ")");
			}
			@Override
			public void onCodeError(CodeErrorException ex) {
				SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
						"xp_tip_server_error")
						+ "(" + ex.getMessage() + ")");
			}
			@Override
			public void onFinished() {
				// Runs after success or failure alike, so the progress dialog is closed here
				// rather than in each branch.
				DialogUtil.getInstance().dismissProgressDialog();
			}
		};
		SOHttpConnection.get(this, requestParams, callBack);
	}
	/**
	 * 身份绑定
	 * @param name 真实姓名
	 * @param identityCard 身份证号码
	 */
	private void bindIdentity(String name, String identityCard) {
		// Same validation pattern as bindPhone: network, then name, then card number, each ending
		// with its own toast.
		if (!SONetworkUtil.isNetworkAvailable(getApplicationContext())) {
			SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(), "xp_tip_network"));
			return;
		}
		if (TextUtils.isEmpty(name)) {
			SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(), "xp_tip_name_empty"));
			return;
		} 
		if (TextUtils.isEmpty(identityCard)) {
			SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(), "xp_tip_identity_card_empty"));
			return;
		}
		DialogUtil.getInstance().showProgressDialog(this, false, 0);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("app_id", ParamUtil.getAppID());
		params.put("platform", ParamUtil.getPlatform());
		params.put("accesstoken", ParamUtil.getAccessToken());
		// Name and card number are trimmed before sending.
		params.put("real_name", name.trim());
		params.put("identity_no", identityCard.trim());
		SORequestParams requestParams = new SORequestParams(XiPuConfigInfo.BINDIDENTITY, params);
		SOCallBack.SOCommonCallBack<String> callBack = new SOCallBack.SOCommonCallBack<String>() {

			@Override
			public void onFinished() {
				DialogUtil.getInstance().dismissProgressDialog();

			}

			@Override
			public void onSuccess(String result) {
				try {
					String[] requestResults = SOJsonMapper.fromJson(result);
					SOLogUtil.d(TAG, requestResults.toString());
					if (requestResults.length == 0) {
						return;
					}
					//0 验证通过
					if("0".equals(requestResults[2])){
						XPJSONObject obj = new XPJSONObject(requestResults[1]);
						ParamUtil.setIdentityStatus(obj.getStringDef("identity_status"));
						runDialog();
						return;
					}
					SOToastUtil.showShort(requestResults[0]);
				} catch (Exception e) {
					SOLogUtil.e(TAG, e.toString());
					if (e instanceof SOServertReturnErrorException) {
						SOToastUtil.showShort(e.getMessage());
					} else {
						SOToastUtil.showShort(SOCommonUtil.S(
								getApplicationContext(), "xp_tip_server_error")
								+ "(" + e.getMessage() + ")");
					}
					e.printStackTrace();
				}
			}

			@Override
			public void onHttpError(Throwable ex, boolean isOnCallback) {
				SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(), "xp_tip_server_error")
						+ "(" + ex.getMessage() + ")");
			}

			@Override
			public void onCodeError(CodeErrorException ex) {
				SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(), "xp_tip_server_error")
						+ "(" + ex.getMessage() + ")");
			}
		};
		SOHttpConnection.get(this, requestParams, callBack);
	}
	/**
	 * 忘记密码
	 * 
	 * @param phone
	 * @param verifyCode
	 * @param newPassword
	 */
	private void forgetForSetNewPwd(final String phone, String verifyCode,
			final String newPassword) {
		if (!SONetworkUtil.isNetworkAvailable(getApplicationContext())) {
			SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
					"xp_tip_network"));
			return;
		}
		if (TextUtils.isEmpty(phone)) {
			SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
					"xp_tip_phone_empty"));
			return;
		}
		if (TextUtils.isEmpty(verifyCode)) {
			SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
					"xp_tip_code_empty"));
			return;
		}
		if (TextUtils.isEmpty(newPassword)) {
			SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
					"xp_tip_password_empty"));
			return;
		}
		// The confirm button stays disabled until onFinished, so repeated taps cannot send a
		// second reset while one is in flight.
		mXpTv_forget_confirm.setEnabled(false);
		DialogUtil.getInstance().showProgressDialog(this, false, 0);
		// Starts from the shared common parameters and adds the reset fields on top of them.
		HashMap<String, String> params = ParamUtil
				.getCommonParams(getApplicationContext());
		params.put("app_id", ParamUtil.getAppID());
		params.put("verify_code", verifyCode);
		params.put("phone", phone.trim());
		params.put("newpwd", newPassword);
		SORequestParams requestParams = new SORequestParams(
				XiPuConfigInfo.FORGET_PWD_URL, params);
		SOCallBack.SOCommonCallBack<String> callBack = new SOCallBack.SOCommonCallBack<String>() {

			@Override
			public void onFinished() {
				DialogUtil.getInstance().dismissProgressDialog();
				mXpTv_forget_confirm.setEnabled(true);
			}

			@Override
			public void onSuccess(String result) {
				try {
					SOLogUtil.d(XiPuUtil.TAG, result);
					SOJsonMapper.fromJson(result);
					// Set before the dialog is built so that, when its button returns to
					// MAIN_VIEW, the username is filled with the reset phone number.
					isForget_setLoginAccount = true;
					// A failure while saving the credential image is only printed, so the success
					// dialog still appears.
					try {
						XiPuUtil.screenCapture(LoginActivity.this, phone, newPassword);
					} catch (Exception e) {
						e.printStackTrace();
					}
                    // The dialog cannot be cancelled, so its single button is the only way out,
                    // and that button returns to the login panel.
                    XiPuDialog.Builder builder = new XiPuDialog.Builder(LoginActivity.this);
                    builder.setTitle("修改密码成功")
                            .setMessage("账号密码已保存至个人相册，请注意保管")
                            .setCancel(SOCommonUtil.S(getApplicationContext(), "xp_confirm"))
                            .setCancelable(false);
                    builder.setNegativeButton(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switchShowView(MAIN_VIEW);
                            dialog.dismiss();
                        }
                    });
                    mXiPuDialog = builder.create();
                    mXiPuDialog.show();
				} catch (Exception e) {
					SOLogUtil.e(TAG, e.toString());
					if (e instanceof SOServertReturnErrorException) {
						SOToastUtil.showShort(e.getMessage());
					} else {
						SOToastUtil.showShort(SOCommonUtil.S(
								getApplicationContext(), "xp_tip_server_error")
								+ "(" + e.getMessage() + ")");
					}
					e.printStackTrace();
				}
			}

			@Override
			public void onHttpError(Throwable ex, boolean isOnCallback) {
				SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
						"xp_tip_server_error")
						+ "(" + ex.getMessage() + ")");
			}

			@Override
			public void onCodeError(CodeErrorException ex) {
				SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
						"xp_tip_server_error")
						+ "(" + ex.getMessage() + ")");
			}
		};
		SOHttpConnection.post(this, requestParams, callBack);
	}

	/**
	 * 执行手机注册
	 * 
	 * @param phone
	 * @param verifyCode
	 * @param password
	 */
	private void register4APhone(final String phone, String verifyCode,
			final String password) {
		if (!SONetworkUtil.isNetworkAvailable(getApplicationContext())) {
			SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
					"xp_tip_network"));
			return;
		}
		if (TextUtils.isEmpty(phone)) {
			SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
					"xp_tip_phone_empty"));
			return;
		}
		if (TextUtils.isEmpty(verifyCode)) {
			SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
					"xp_tip_code_empty"));
			return;
		}
		if (TextUtils.isEmpty(password)) {
			SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
					"xp_tip_password_empty"));
			return;
		}
		if (!mXpCb_register_phone_protocol.isChecked()) {
			SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
					"xp_tip_agree_protocol"));
			return;
		}
		// Disabled until onFinished so one tap sends one registration.
		mXpTv_register_phone_register.setEnabled(false);
		DialogUtil.getInstance().showProgressDialog(this, false, 0);
		HashMap<String, String> params = ParamUtil
				.getCommonParams(getApplicationContext());
		params.put("app_id", ParamUtil.getAppID());
		params.put("verify_code", verifyCode);
		params.put("phone", phone.trim());
		params.put("password", password);
		SORequestParams requestParams = new SORequestParams(
				XiPuConfigInfo.REGISTERPHONE_URL, params);
		SOCallBack.SOCommonCallBack<String> callBack = new SOCallBack.SOCommonCallBack<String>() {
			private UserModel userModel;

			@Override
			public void onFinished() {
				DialogUtil.getInstance().dismissProgressDialog();
				mXpTv_register_phone_register.setEnabled(true);
			}

			@Override
			public void onSuccess(String result) {
				try {
					SOLogUtil.d(TAG, result);
					String[] requestResults = SOJsonMapper.fromJson(result);
					if (requestResults.length == 0) {
						return;
					} 
						// The registered account comes from the userentity field; its username is
						// replaced with the phone and its password with the one typed, so the
						// saved list holds what the user logs in with.
						XPJSONObject obj = new XPJSONObject(requestResults[1]);
						userModel = JSON.parseObject(
								obj.getStringDef("userentity"), UserModel.class);
						if (userModel != null) {
							userModel.setUsername(phone);
							userModel.setPassword(password);
							ParamUtil.setUserModel(userModel);
							ParamUtil.saveUserEntityList(LoginActivity.this);
						}
						// Each optional key below overwrites the matching ParamUtil value only
						// when present, so values from an earlier response survive when a key is
						// missing.
						if(obj.has("center")){
							List<BallMenuModel> datas = JSON.parseArray(
										obj.getStringDef("center"), BallMenuModel.class);
							if(datas!=null && datas.size()>0){
								ParamUtil.setMenuModelList(datas);
							}
						}
						if(obj.has("notification")){
							AnnouncementModel model = JSON.parseObject(
									obj.getStringDef("notification"), AnnouncementModel.class);
							ParamUtil.setAnnouncementModel(model);
						}
						
						// Only the first marquee entry is kept; a present but empty list clears
						// the marquee so an older one is not shown.
						if(obj.has("game_announce_config")){
							List<MarqueeModel> datas = JSON.parseArray(
									obj.getStringDef("game_announce_config"), MarqueeModel.class);
							if(datas!=null && datas.size()>0){
								ParamUtil.setMarqueeModel(datas.get(0));
								Log.d(XiPuUtil.TAG, "获取到跑马灯实例");
							}else{
								ParamUtil.setMarqueeModel(null);
							}
						}
						
						// These flags are read later: need_identity and needbind by userCallBack,
						// force_identity by switchShowView, identity_status and show_identity by
						// loginCallBack.
						if(obj.has("need_identity")){
							ParamUtil.setNeedIdentity(obj.getStringDef("need_identity"));
						}
						if(obj.has("force_identity")){
							ParamUtil.setForceIdentity(obj.getStringDef("force_identity"));
						}
						if(obj.has("identity_status")){
							ParamUtil.setIdentityStatus(obj.getStringDef("identity_status"));
						}
						if(obj.has("needbind")){
							ParamUtil.setNeedBind(obj.getStringDef("needbind"));
						}
						if(obj.has("show_identity")){
							ParamUtil.setShowIdentity(obj.getStringDef("show_identity"));
						}
						if(obj.has("device_id")){
							SPUtil.setDeviceId(LoginActivity.this, obj.getStringDef("device_id"));
						}
						try {
                            XiPuUtil.screenCapture(LoginActivity.this, phone, password);
						} catch (Exception e) {
							e.printStackTrace();
						}

                    // The post-login queue starts only when the user confirms this non-cancelable
                    // dialog, whose button calls userCallBack.
                    XiPuDialog.Builder builder = new XiPuDialog.Builder(LoginActivity.this);
                    builder.setTitle("注册成功")
                            .setMessage("账号密码已保存至个人相册，请注意保管")
                            .setCancel(SOCommonUtil.S(getApplicationContext(), "xp_confirm"))
                            .setCancelable(false);
                    builder.setNegativeButton(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            userCallBack();
                            dialog.dismiss();
                        }
                    });
                    mXiPuDialog = builder.create();
                    mXiPuDialog.show();
				} catch (Exception e) {
					SOLogUtil.e(TAG, e.toString());
					if (e instanceof SOServertReturnErrorException) {
						SOToastUtil.showShort(e.getMessage());
					} else {
						SOToastUtil.showShort(SOCommonUtil.S(
								getApplicationContext(), "xp_tip_server_error")
								+ "(" + e.getMessage() + ")");
					}
					e.printStackTrace();
				}
			}

			@Override
			public void onHttpError(Throwable ex, boolean isOnCallback) {
				SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
						"xp_tip_server_error")
						+ "(" + ex.getMessage() + ")");
			}

			@Override
			public void onCodeError(CodeErrorException ex) {
				SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
						"xp_tip_server_error")
						+ "(" + ex.getMessage() + ")");
			}
		};
		SOHttpConnection.post(this, requestParams, callBack);
	}

	/**
	 * 获取用户协议
	 */
	private void getAgreementContent() {
		if (!SONetworkUtil.isNetworkAvailable(getApplicationContext())) {
			SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
					"xp_tip_network"));
			return;
		}
		DialogUtil.getInstance().showProgressDialog(this, false, 0);
		HashMap<String, String> params = ParamUtil.getCommonParams(this);
		// The address is the config's agreement field; callers must check that the config exists
		// first, as onClick does.
		SORequestParams requestParams = new SORequestParams(ParamUtil
				.getConfigModel().getAgreement(), params);
		SOCallBack.SOCommonCallBack<String> callBack = new SOCallBack.SOCommonCallBack<String>() {

			@Override
			public void onFinished() {
				DialogUtil.getInstance().dismissProgressDialog();
			}

			@Override
			public void onSuccess(String result) {
				try {
					// Any failure while rendering is shown as a toast with the exception message.
					showUserAgreementView(result);
				} catch (Exception e) {
					e.printStackTrace();
					SOToastUtil.showShort(e.getMessage());
				}
			}

			@Override
			public void onHttpError(Throwable ex, boolean isOnCallback) {
				SOLogUtil.e(TAG,
						"getAgreementContent() onHttpError:" + ex.getMessage());
				SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
						"xp_tip_server_error")
						+ "(" + ex.getMessage() + ")");
			}

			@Override
			public void onCodeError(CodeErrorException ex) {
				SOLogUtil.e(TAG,
						"getAgreementContent() onCodeError:" + ex.getMessage());
				SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
						"xp_tip_server_error")
						+ "(" + ex.getMessage() + ")");
			}
		};
		SOHttpConnection.get(this, requestParams, callBack);
	}

	/**
	 * 显示用户协议界面
	 * 
	 * @param content
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void showUserAgreementView(String content) {
		// Everything before the first "<body" is dropped; when the tag is missing indexOf returns
		// -1, Math.max turns it into 0 and the whole text is kept. For
		// "<html><head>t</head><body>x" the rendered string starts at "<body>x".
		if (TextUtils.isEmpty(content)) {
			return;
		}
		int bodyIndex = content.indexOf("<body");
		String agreementContent = content.substring(Math.max(bodyIndex, 0));
		// From API 24 the two-argument fromHtml is used with flags 0; older versions only have the
		// one-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			mXpTv_user_agreement_content.setText(Html.fromHtml(agreementContent, 0));
		} else {
			mXpTv_user_agreement_content.setText(Html.fromHtml(agreementContent));
		}
		// The overlay is shown only after the text is set; an empty response returns earlier and
		// leaves it hidden.
		mXpLayout_login_user_agreement.setVisibility(View.VISIBLE);
	}

	/**
	 * 手机号码发送验证码
	 * 
	 * @param phone
	 */
	private void sendVerifyCode(final String phone) {
		// Besides being non-empty, the number must pass SOCheckUtil.isMobileNO before any request
		// is made.
		if (!SONetworkUtil.isNetworkAvailable(getApplicationContext())) {
			SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
					"xp_tip_network"));
			return;
		}
		if (TextUtils.isEmpty(phone)) {
			SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
					"xp_tip_phone_empty"));
			return;
		}
		if (!SOCheckUtil.isMobileNO(phone)) {
			SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
					"xp_tip_phone_invalid"));
			return;
		}
		// The timer is built before the request but only started in onSuccess, so a failed request
		// leaves the send button usable.
		sendTimer();
		DialogUtil.getInstance().showProgressDialog(this, true, 0);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("app_id", ParamUtil.getAppID());
		params.put("platform", ParamUtil.getPlatform());
		params.put("phone", phone.trim());
		SORequestParams requestParams = new SORequestParams(
				XiPuConfigInfo.SENDVERIFYCODE_URL, params);
		SOCallBack.SOCommonCallBack<String> callBack = new SOCallBack.SOCommonCallBack<String>() {

			@Override
			public void onFinished() {
				DialogUtil.getInstance().dismissProgressDialog();
			}

			@Override
			public void onSuccess(String result) {
				try {
					String[] requestResults = SOJsonMapper.fromJson(result);
					SOLogUtil.d(TAG, requestResults.toString());
					if (requestResults.length == 0) {
						return;
					} 
						// Starts the one-minute countdown and disables only the button of the flow
						// recorded in CURRENT_SEND_CODE; timeClear re-enables all three when the
						// countdown ends.
						timer.start();
						if (CURRENT_SEND_CODE == REGISTER_PHONE_SEND_CODE) {
							mXpTv_register_sendCode.setEnabled(false);
							mXpEt_register_phone.clearFocus();
							mXpEt_register_pwd.clearFocus();
							// Focus moves to the code field so the user can type the received code
							// next.
							mXpEt_register_code.requestFocus();
						} else if (CURRENT_SEND_CODE == FORGET_PWD_SEND_CODE) {
							mXpTv_forget_send_code.setEnabled(false);
							mXpEt_forget_new_pwd.clearFocus();
							mXpEt_forget_phone.clearFocus();
							// requestFocus makes the field focusable first, so the call works even
							// on a field that was not.
							requestFocus(mXpEt_forget_code);
						}else if(CURRENT_SEND_CODE == BIND_PHONE_SEND_CODE){
							mXpTv_bind_sendCode.setEnabled(false);
						}
						SOToastUtil.showShort(requestResults[0]);
				} catch (Exception e) {
					SOLogUtil.e(TAG, e.toString());
					if (e instanceof SOServertReturnErrorException) {
						SOToastUtil.showShort(e.getMessage());
					} else {
						SOToastUtil.showShort(SOCommonUtil.S(
								getApplicationContext(), "xp_tip_server_error")
								+ "(" + e.getMessage() + ")");
					}
					e.printStackTrace();
				}
			}

			@Override
			public void onHttpError(Throwable ex, boolean isOnCallback) {
				SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
						"xp_tip_server_error")
						+ "(" + ex.getMessage() + ")");
			}

			@Override
			public void onCodeError(CodeErrorException ex) {
				SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
						"xp_tip_server_error")
						+ "(" + ex.getMessage() + ")");
			}
		};
		SOHttpConnection.get(this, requestParams, callBack);
	}

	/**
	 * 手机短信验证码倒计时功能
	 */
	private void sendTimer() {

		// Ticks once per second starting from millis. The label shows whole seconds left by
		// integer division: for example, 45300 ms left gives 45 and the text "45秒后重发".
		timer = new CountDownTimer(millis, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Writing the remaining time back into millis means a timer built before timeClear
				// runs would start from this shorter value.
				millis = millisUntilFinished;
				String secondString = (millisUntilFinished / 1000)
						+ "秒后重发";
				// Only the send button of the current flow is relabelled; the other two keep their
				// text.
				if (CURRENT_SEND_CODE == REGISTER_PHONE_SEND_CODE) {
					mXpTv_register_sendCode.setText(secondString);
				} else if (CURRENT_SEND_CODE == FORGET_PWD_SEND_CODE) {
					mXpTv_forget_send_code.setText(secondString);
				}else if(CURRENT_SEND_CODE == BIND_PHONE_SEND_CODE){
					mXpTv_bind_sendCode.setText(secondString);
				}
			}

			@Override
			public void onFinish() {
				// When the countdown runs out, the buttons are restored the same way a cancel
				// restores them.
				timeClear();
			}
		};
	}

	/**
	 * Does nothing when no countdown exists; otherwise stops it and restores the buttons. It is
	 * called when the phone-register or reset panels open and from onPause.
	 */
	private void timeCancel() {
		if (timer == null) {
			return;
		}
		timer.cancel();
		timeClear();
	}

	/**
	 * 恢复手机短信验证码相关初始状态
	 */
	private void timeClear() {
		// Re-enables and relabels all three send buttons together, whichever flow started the
		// countdown.
		if (mXpTv_register_sendCode != null || mXpTv_forget_send_code != null || mXpTv_bind_sendCode != null) {
			mXpTv_register_sendCode.setEnabled(true);
			mXpTv_forget_send_code.setEnabled(true);
			mXpTv_bind_sendCode.setEnabled(true);
			mXpTv_register_sendCode.setText(SOCommonUtil.S(getApplicationContext(), "xp_send_verify_code"));
			mXpTv_forget_send_code.setText(SOCommonUtil.S(getApplicationContext(), "xp_send_verify_code"));
			mXpTv_bind_sendCode.setText(SOCommonUtil.S(getApplicationContext(), "xp_send_verify_code"));
		}
		// Resetting millis to one minute and dropping the timer means the next sendVerifyCode
		// builds a fresh full-length countdown.
		millis = 1 * 60 * 1000;
		timer = null;
	}

	/**
	 * 执行帐号注册
	 * 
	 * @param username
	 * @param password
	 */
	private void register4Account(String username, String password) {
		// Checks network, username, password and the agreement box, in that order, before anything
		// is sent.
		if (!SONetworkUtil.isNetworkAvailable(getApplicationContext())) {
			SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
					"xp_tip_network"));
			return;
		}
		if (TextUtils.isEmpty(username)) {
			SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
					"xp_tip_register_username_empty"));
			return;
		}
		if (TextUtils.isEmpty(password)) {
			SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
					"xp_tip_password_empty"));
			return;
		}
		if (!mXpCb_register_account_protocol.isChecked()) {
			SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
					"xp_tip_agree_protocol"));
			return;
		}
		// Disabled until onFinished so one tap sends one registration.
		mXpTv_register_account_register.setEnabled(false);
		DialogUtil.getInstance().showProgressDialog(this, false, 0);
		HashMap<String, String> params = ParamUtil
				.getCommonParams(getApplicationContext());
		params.put("app_id", ParamUtil.getAppID());
		params.put("username", username.trim());
		params.put("password", password);
		// Only the username is logged; the password stays out of the log line.
		SOLogUtil.d(TAG, "register4Account: "+username.trim());
		SORequestParams requestParams = new SORequestParams(
				XiPuConfigInfo.REGISTERACCOUNT_URL, params);
		SOCallBack.SOCommonCallBack<String> callBack = new SOCallBack.SOCommonCallBack<String>() {
			private UserModel userModel;

			@Override
			public void onFinished() {
				DialogUtil.getInstance().dismissProgressDialog();
				mXpTv_register_account_register.setEnabled(true);
			}

			@Override
			public void onSuccess(String result) {
				SOLogUtil.d(XiPuUtil.TAG, result);
				try {
					String[] requestResults = SOJsonMapper.fromJson(result);
					if (requestResults.length == 0) {
						return;
					} 
						// Same handling as phone registration: the account is saved with the typed
						// username and password, and the optional keys update ParamUtil only when
						// present.
						XPJSONObject obj = new XPJSONObject(requestResults[1]);
						userModel = JSON.parseObject(
								obj.getStringDef("userentity"), UserModel.class);
						if (userModel != null) {
							userModel.setUsername(username);
							userModel.setPassword(password);
							ParamUtil.setUserModel(userModel);
							ParamUtil.saveUserEntityList(LoginActivity.this);
						}
						if(obj.has("center")){
							List<BallMenuModel> datas = JSON.parseArray(
									obj.getStringDef("center"), BallMenuModel.class);
							if(datas!=null && datas.size()>0){
								ParamUtil.setMenuModelList(datas);
							}
						}
						if(obj.has("notification")){
							AnnouncementModel model = JSON.parseObject(
									obj.getStringDef("notification"), AnnouncementModel.class);
							ParamUtil.setAnnouncementModel(model);
						}
						if(obj.has("game_announce_config")){
							List<MarqueeModel> datas = JSON.parseArray(
									obj.getStringDef("game_announce_config"), MarqueeModel.class);
							if(datas!=null && datas.size()>0){
								ParamUtil.setMarqueeModel(datas.get(0));
								SOLogUtil.d(TAG, "获取到跑马灯实例");
							}else{
								ParamUtil.setMarqueeModel(null);
							}
						}
						if(obj.has("need_identity")){
							ParamUtil.setNeedIdentity(obj.getStringDef("need_identity"));
						}
						if(obj.has("force_identity")){
							ParamUtil.setForceIdentity(obj.getStringDef("force_identity"));
						}
						if(obj.has("identity_status")){
							ParamUtil.setIdentityStatus(obj.getStringDef("identity_status"));
						}
						if(obj.has("needbind")){
							ParamUtil.setNeedBind(obj.getStringDef("needbind"));
						}
						if(obj.has("show_identity")){
							ParamUtil.setShowIdentity(obj.getStringDef("show_identity"));
						}
						if(obj.has("device_id")){
							SPUtil.setDeviceId(LoginActivity.this, obj.getStringDef("device_id"));
						}
						try {
                            XiPuUtil.screenCapture(LoginActivity.this, username, password);
						} catch (Exception e) {
							e.printStackTrace();
						}
                    // As with phone registration, the post-login queue starts only after this
                    // non-cancelable dialog is confirmed.
                    XiPuDialog.Builder builder = new XiPuDialog.Builder(LoginActivity.this);
                    builder.setTitle("注册成功")
                            .setMessage("账号密码已保存至个人相册，请注意保管")
                            .setCancel(SOCommonUtil.S(getApplicationContext(), "xp_confirm"))
                            .setCancelable(false);
                    builder.setNegativeButton(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            userCallBack();
                            dialog.dismiss();
                        }
                    });
                    mXiPuDialog = builder.create();
                    mXiPuDialog.show();
				} catch (Exception e) {
					SOLogUtil.e(TAG, e.toString());
					if (e instanceof SOServertReturnErrorException) {
						SOToastUtil.showShort(e.getMessage());
					} else {
						SOToastUtil.showShort(SOCommonUtil.S(
								getApplicationContext(), "xp_tip_server_error")
								+ "(" + e.getMessage() + ")");
					}
					e.printStackTrace();
				}
			}

			@Override
			public void onHttpError(Throwable ex, boolean isOnCallback) {
				SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
						"xp_tip_server_error")
						+ "(" + ex.getMessage() + ")");
			}

			@Override
			public void onCodeError(CodeErrorException ex) {
				SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
						"xp_tip_server_error")
						+ "(" + ex.getMessage() + ")");
			}
		};
		SOHttpConnection.post(this, requestParams, callBack);
	}

	/**
	 * 帐号登录
	 * 
	 * @param username
	 * @param password
	 */
	private void login(String username, String password) {
		// Only checks the network and empty fields; loginNetWork sends the request and is
		// protected so it can also be called with stored credentials.
		if (!SONetworkUtil.isNetworkAvailable(getApplicationContext())) {
			SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
					"xp_tip_network"));
			return;
		}
		if (TextUtils.isEmpty(username)) {
			SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
					"xp_tip_username_empty"));
			return;
		}
		if (TextUtils.isEmpty(password)) {
			SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
					"xp_tip_password_empty"));
			return;
		}
		loginNetWork(username, password);
	}

	/**
	 * 登录请求
	 * 
	 * @param username
	 * @param password
	 */
	protected void loginNetWork(final String username, final String password) {
		// The login button stays disabled until onFinished re-enables it.
		mXpTv_login_now_login.setEnabled(false);
		DialogUtil.getInstance().showProgressDialog(this, false, 0);
		HashMap<String, String> params = ParamUtil
				.getCommonParams(getApplicationContext());
		params.put("app_id", ParamUtil.getAppID());
		params.put("username", username);
		params.put("password", password);
		SOLogUtil.d(TAG, "loginNetWork: "+username);
		SORequestParams requestParams = new SORequestParams(
				XiPuConfigInfo.LOGIN_URL, params);
		SOCallBack.SOCommonCallBack<String> callBack = new SOCallBack.SOCommonCallBack<String>() {
			private UserModel userModel;

			@Override
			public void onFinished() {
				DialogUtil.getInstance().dismissProgressDialog();
				mXpTv_login_now_login.setEnabled(true);
			}

			@Override
			public void onSuccess(String result) {
				SOLogUtil.d(XiPuUtil.TAG, result);
				try {
					String[] requestResults = SOJsonMapper.fromJson(result);
					// An empty result skips all parsing but still reaches userCallBack, which then
					// works with whatever user model ParamUtil already holds.
					if (requestResults.length != 0) {
						XPJSONObject obj = new XPJSONObject(requestResults[1]);
						userModel = JSON.parseObject(
								obj.getStringDef("userentity"), UserModel.class);
						// The saved user gets the typed username and password so the account list
						// can refill the form on a later visit.
						if (userModel != null) {
							userModel.setUsername(username);
							userModel.setPassword(password);
							ParamUtil.setUserModel(userModel);
							ParamUtil.saveUserEntityList(LoginActivity.this);
						}
						if(obj.has("center")){
							List<BallMenuModel> datas = JSON.parseArray(
									obj.getStringDef("center"), BallMenuModel.class);
							if(datas!=null && datas.size()>0){
								ParamUtil.setMenuModelList(datas);
							}
						}
						if(obj.has("notification")){
							AnnouncementModel model = JSON.parseObject(
									obj.getStringDef("notification"), AnnouncementModel.class);
							ParamUtil.setAnnouncementModel(model);
						}
						if(obj.has("game_announce_config")){
							List<MarqueeModel> datas = JSON.parseArray(
									obj.getStringDef("game_announce_config"), MarqueeModel.class);
							if(datas!=null && datas.size()>0){
								ParamUtil.setMarqueeModel(datas.get(0));
								Log.d(XiPuUtil.TAG, "获取到跑马灯实例");
							}else{
								ParamUtil.setMarqueeModel(null);
							}
						}
						if(obj.has("need_identity")){
							ParamUtil.setNeedIdentity(obj.getStringDef("need_identity"));
						}
						if(obj.has("force_identity")){
							ParamUtil.setForceIdentity(obj.getStringDef("force_identity"));
						}
						if(obj.has("identity_status")){
							ParamUtil.setIdentityStatus(obj.getStringDef("identity_status"));
						}
						if(obj.has("needbind")){
							ParamUtil.setNeedBind(obj.getStringDef("needbind"));
						}
						if(obj.has("show_identity")){
							ParamUtil.setShowIdentity(obj.getStringDef("show_identity"));
						}
						if(obj.has("device_id")){
							SPUtil.setDeviceId(LoginActivity.this, obj.getStringDef("device_id"));
						}
					}
					// Here userCallBack is called at once, with no success dialog, unlike the two
					// registration paths.
					userCallBack();
				} catch (Exception e) {
					// Any failure clears the current user model, so userCallBack and loginCallBack
					// never act on a half-parsed login.
					ParamUtil.setUserModel(null);
					SOLogUtil.e(TAG, e.toString());
					if (e instanceof SOServertReturnErrorException) {
						SOToastUtil.showShort(e.getMessage());
					} else {
						SOToastUtil.showShort(SOCommonUtil.S(
								getApplicationContext(), "xp_tip_server_error")
								+ "(" + e.getMessage() + ")");
					}
					e.printStackTrace();
				}
			}

			@Override
			public void onHttpError(Throwable ex, boolean isOnCallback) {
				SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
						"xp_tip_server_error")
						+ "(" + ex.getMessage() + ")");
			}

			@Override
			public void onCodeError(CodeErrorException ex) {
				SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
						"xp_tip_server_error")
						+ "(" + ex.getMessage() + ")");
			}
		};
		SOHttpConnection.post(this, requestParams, callBack);
	}

	/**
	 * 回调用户登录成功
	 */
	protected void userCallBack() {
		// The account list is refreshed first so the dropdown includes the account just saved.
		// Without an SDK callback the flow stops here with a toast, and the activity stays open.
		if (mAdapter != null) {
			mAdapter.notifyUserDataChange(ParamUtil.getUserModelList());
		}
		if(XiPuSDK.getInstance().getCallback() == null){
			SOToastUtil.showLong(getString(SOCommonUtil.getRes4Str(getApplicationContext(), "xp_no_callback")));
			SOLogUtil.d(TAG, "userCallBack() is null");
			return;
		}
		UserModel userModel = ParamUtil.getUserModel();
		if (userModel == null) {
			return;
		}
		//判断合规弹窗
		
		//第0个弹窗是绑定身份证弹窗
		if("1".equals(ParamUtil.getNeedIdentity())){
			dialogList.add(USERCALLBACK_TYPE.USERCALLBACK_BIND_IDENTITY);
		}
		if("1".equals(ParamUtil.getNeedBind())){
			Long bindPhoneTimer = SPUtil.getNotRemindBindPhone(getApplicationContext(), ParamUtil.getUserModel().getUsername());
			// Whole days since the not-remind mark. A mark set 8 days ago gives 8 × 86400000 /
			// 86400000 = 8, which is at least 7, so the mark is removed and the phone panel
			// queued; a 3-day-old mark gives 3 and the panel is skipped.
			long days = (System.currentTimeMillis() - bindPhoneTimer)/86400000;
			// A stored value of 0 is treated as no mark at all, and Math.abs also lets a mark
			// seven or more days in the future trigger the reminder.
			if(Math.abs(days)>=7 || bindPhoneTimer==0){
				SPUtil.removeNotRemindBindPhone(getApplicationContext(), ParamUtil.getUserModel().getUsername());
				//第1个弹窗是绑定手机号弹窗
				dialogList.add(USERCALLBACK_TYPE.USERCALLBACK_BIND_PHONE);
			}
		}
		//第2个弹窗是公告弹窗
		if (ParamUtil.getAnnouncementModel() != null) {
			dialogList.add(USERCALLBACK_TYPE.USERCALLBACK_ANNOUNCEMENT);
		} 
		// Starts the queue; with nothing queued it goes straight to loginCallBack.
		runDialog();
	}
	private void runDialog() {
		// Removes and shows the front entry. Each panel's confirm or skip path calls this again,
		// so the entries appear one at a time until the empty list reaches loginCallBack.
		if (dialogList.size() > 0) {
			XiPuConfigInfo.USERCALLBACK_TYPE type = dialogList.remove(0);
			switch (type) {
			case USERCALLBACK_BIND_IDENTITY://绑定身份证
				showDialogBindIdentity();
				break;
			case USERCALLBACK_BIND_PHONE://绑定手机号
				showDialogBindPhone();
				break;
			case USERCALLBACK_ANNOUNCEMENT://公告通知
				showAnnouncement();
				break;
			default:
				loginCallBack();
				break;
			}
		} else {
			loginCallBack();
		}
	}
	/**
	 * 公告通知
	 */
	private void showAnnouncement() {
		try {
			// The login layout is hidden so only the announcement is on screen.
			mXpLayout_login_root.setVisibility(View.GONE);
			AnnouncementModel data = ParamUtil.getAnnouncementModel();
			if(data != null){
				final String type = data.getType();
				String title = data.getTitle();
				String content = data.getContent();
				data.getImage();
				data.getWidth();
				data.getHeight();
				final String can_close = data.getCan_close();
				final String url = data.getUrl();
				//type 通知类型：txt:文字公告，img:图片，html:网页公告
				if("txt".equals(type)){
					XiPuDialog.Builder builder = new XiPuDialog.Builder(this);
					builder.setTitle(title)
					   .setMessage(content)
					   .setConfirm(SOCommonUtil.S(getApplicationContext(), "xp_confirm"))
					   .setButtonState(1)
					   .setCancelable(false);
					builder.setPositiveButton(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
								//如果打开url不为空,调起跳转
								if(!TextUtils.isEmpty(url)){
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_VIEW);
									intent.setData(Uri.parse(url));
									startActivity(intent);
								}
							// The dialog closes only when can_close is "1"; otherwise it stays and
							// the button can be pressed again. userCallBack always queues the
							// announcement last, so ending with loginCallBack here finishes the
							// flow.
							if("1".equals(can_close)){
								dialog.dismiss();
								loginCallBack();
							}
						}
					});
					builder.create().show();
				}else if("img".equals(type)){
					Intent intent = new Intent(getApplicationContext(), ImageNotifyActivity.class);
					// The whole model travels as an extra under announcement_model for the other
					// activity to read.
					intent.putExtra("announcement_model", data);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					// Request codes 14001 and 14002 are the ones onActivityResult matches.
					startActivityForResult(intent, 14001);
				}else if("html".equals(type)){
					Intent intent = new Intent(getApplicationContext(), WebNotifyActivity.class);
					intent.putExtra("announcement_model", data);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivityForResult(intent, 14002);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Either announcement request code advances the queue, whatever the result code is, and
		// the step goes through dialogHandler rather than calling runDialog directly.
		if(14001 == requestCode){
			dialogHandler.sendEmptyMessage(12301);
		}else if(14002 == requestCode){
			dialogHandler.sendEmptyMessage(12301);
		}
	}
	/**
	 * 显示绑定手机对话框
	 */
	private void showDialogBindPhone() {
		//是否需要提示绑定
		boolean isRemind = false;
		//判断是否设置不提示,如果超时7天清除标记继续提醒
		Long bindPhoneTimer = SPUtil.getNotRemindBindPhone(getApplicationContext(), ParamUtil.getUserModel().getUsername());
		// Repeats the seven-day check from userCallBack at the moment the panel would appear; only
		// when it passes is the bind-phone panel shown.
		long days = (System.currentTimeMillis() - bindPhoneTimer)/86400000;
		if(Math.abs(days)>=7 || bindPhoneTimer==0){
			SPUtil.removeNotRemindBindPhone(getApplicationContext(), ParamUtil.getUserModel().getUsername());
			isRemind = true;
		}
		if(isRemind){
			switchShowView(BINDPHONE_VIEW);
		}
	}
	/**
	 * 显示绑定身份证对话框
	 */
	private void showDialogBindIdentity() {
		// Shows the identity panel; switchShowView decides whether the skip icon is offered.
		switchShowView(BINDIDENTITY_VIEW);
	}
	/**
	 * 登录回调成功
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void loginCallBack() {
		// The map sent to the game gets sign, openid, timestamp, new-user flag and identity status
		// only when a user model exists; otherwise it is sent empty.
		UserModel currentModel = ParamUtil.getUserModel();
		HashMap callBackData = new HashMap();
		if(currentModel != null){
			callBackData.put("sign", currentModel.getSign());
			callBackData.put("openid", currentModel.getOpenid());
			// When the model has no timestamp, the current time in milliseconds is sent as a
			// string.
			callBackData.put("timestamp", TextUtils.isEmpty(currentModel.getTimes())? (System.currentTimeMillis()+""):currentModel.getTimes());
			callBackData.put("is_newuser", currentModel.is_newuser());
			callBackData.put("identity_status", ParamUtil.getIdentityStatus());
			/**今日头条数据*/
			if(ParamUtil.isUseJrtt() && currentModel.is_newuser() && currentModel.is_report()){
				JRTTUtils.getInstance().jrttRegister(this);
			}
			if(currentModel.is_newuser() && TextUtils.equals("1",currentModel.getIs_ysdk_report()) && ParamUtil.getConfigModel()!=null && ParamUtil.getConfigModel().isYsdk_report()){
				GDTUtils.getInstance().gdtRegister(this);
			}
			/*UC数据回调*/
			if(ParamUtil.isUseUC() && currentModel.is_newuser() && currentModel.is_report()){
				UCUtils.getInstance().ucRegister();
			}
			/*HIO数据回调*/
			if(ParamUtil.getConfigModel()!=null && ParamUtil.getConfigModel().isYsdk_report()){
				HIOUtils.getInstance().hioLogin();
			}
			/*快手数据回调*/
			if (currentModel.is_newuser() && currentModel.is_report()){
				KSUtils.getInstance().onRegister();
			}
		}
		// These two calls run whether or not a user model exists.
		KSUtils.getInstance().onNextDayStay();
		ParamUtil.setIsStart(true);
		try {
			if(XiPuSDK.getInstance().getCallback()!=null){
				// The marquee job and the identity timer start only after the game's callback has
				// run; the identity timer also needs status "0" together with show_identity "1".
				XiPuSDK.getInstance().getCallback().loginSuccess(callBackData);
				//启动跑马灯
				XiPuMarqueeManager.getInstance().startMarqueeTimedJob();
				SOLogUtil.d(TAG, "---" + ParamUtil.getIdentityStatus() + "---" + ParamUtil.getShowIdentity());
				if("0".equals(ParamUtil.getIdentityStatus())  && "1".equals(ParamUtil.getShowIdentity())){
					//启动实名验证游戏
					XiPuThreadManager.getInstance().startIdentityTimedJob();
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		// The activity finishes in every case, including when no SDK callback is set at this point
		// or a NullPointerException was caught.
		finish();
	}

	/**
	 * 获取最后登陆的用户数据设置
	 */
	private void obtainLastUserInfo() {
		// The last element of the saved list is taken as the most recent account, and both cursors
		// move to the end of the filled text.
		List<UserModel> models = ParamUtil.getUserModelList();
		if (models != null && models.size() > 0) {
			UserModel lastUserModel = models.get(models.size() - 1);
			mXpEt_login_username.setText(lastUserModel.getUsername());
			mXpEt_login_password.setText(lastUserModel.getPassword());
			mXpEt_login_username.setSelection(mXpEt_login_username.getText()
					.toString().length());
			mXpEt_login_password.setSelection(mXpEt_login_password.getText()
					.toString().length());
		}
		// The adapter is refreshed even when the list is null or empty.
		mAdapter.notifyUserDataChange(models);
	}
	/**open url给ListView赋值*/
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" }) 
	protected void initUrlView() {
		// Without a config model this returns early: the list adapter is not attached and
		// switchShowView is not called.
		if(ParamUtil.getConfigModel() == null){
			SOLogUtil.d(TAG, "initUrlView() configModel is null");
			return;
		}
		//如果获取到url则显示 用户服务 布局
		final ConfigModel config = ParamUtil.getConfigModel();
		if(config!=null){
			// Both the service layout and its text open the configured service URL with
			// ACTION_VIEW; with no URL, both are hidden.
			if(!TextUtils.isEmpty(config.getService_url())){
				mXpLayout_login_service.setVisibility(View.VISIBLE);
				mXpLayout_login_service.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(config.getService_url()));
						startActivity(intent);
					}
				});
				//显示服务文本
				mXpTv_login_service_tv.setVisibility(View.VISIBLE);
				mXpTv_login_service_tv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(config.getService_url()));
						startActivity(intent);
					}
				});
			}else{
				mXpLayout_login_service.setVisibility(View.GONE);
				mXpTv_login_service_tv.setVisibility(View.GONE);
			}
			// Attaching the adapter and switching to MAIN_VIEW happen only after the config check
			// has passed.
			mXpLv_login_listView.setAdapter(mAdapter);
			switchShowView(MAIN_VIEW);
		}
	}
	/**
	 * 从本地创建随机账号
	 * 
	 * @return
	 */
	@SuppressWarnings("unused")
	private String[] createRandomAccountFromLocal() {
		// Uses the config's random-name prefix, or "k" when there is none, and returns the array
		// from SOStringUtil whose first element is logged as the username.
		String prefix = null;
		ConfigModel configModel = ParamUtil.getConfigModel();
		if (configModel != null) {
			prefix = configModel.getRandname_prefix();
		}
		String[] account = SOStringUtil.creatRandomAccount(TextUtils
				.isEmpty(prefix) ? "k" : prefix);
		SOLogUtil.d(TAG, "本地生成随机账号: "+account[0]);
		return account;
	}

	/**
	 * 从服务器创建随机账号
	 */
	private void createRandomAccountFromInternet() {
		// The one-key button loses focusability while the request runs and gets it back in
		// onFinished.
		if (!SONetworkUtil.isNetworkAvailable(getApplicationContext())) {
			SOToastUtil.showShort(SOCommonUtil.S(this, "xp_tip_network"));
			return;
		}
		DialogUtil.getInstance().showProgressDialog(this, false, 0);
		mXpTv_login_oneKey_register.setFocusable(false);
		HashMap<String, String> params = ParamUtil.getCommonParams(this);
		params.put("app_id", ParamUtil.getAppID());
		SORequestParams requestParams = new SORequestParams(
				XiPuConfigInfo.CREATE_RANDOM_ACCOUNT, params);
		SOCallBack.SOCommonCallBack<String> callBack = new SOCallBack.SOCommonCallBack<String>() {

			@Override
			public void onFinished() {
				DialogUtil.getInstance().dismissProgressDialog();
				// onFinished reads the account that onSuccess stored or the error callbacks
				// cleared: with both values present the register form is filled, otherwise both
				// fields are emptied.
				if (!TextUtils.isEmpty(ParamUtil.getRandomPassword())
						&& !TextUtils.isEmpty(ParamUtil.getRandomAccount())) {
					mXpEt_register_account_name.setText(ParamUtil
							.getRandomAccount());
					mXpEt_register_account_pwd.setText(ParamUtil
							.getRandomPassword());
				} else {
					mXpEt_register_account_name.setText("");
					mXpEt_register_account_pwd.setText("");
				}
				mXpTv_login_oneKey_register.setFocusable(true);
			}

			@Override
			public void onSuccess(String result) {
				try {
					String[] requestResults = SOJsonMapper.fromJson(result);
					JSONObject obj = new JSONObject(requestResults[1]);
					// A response missing either key returns without touching ParamUtil, so
					// whatever random account it held before is what onFinished shows.
					if (!obj.has("username") || !obj.has("password")) {
						return;
					}
					String username = TextUtils.isEmpty(obj.get("username")
							.toString()) ? "" : obj.get("username").toString();
					String password = TextUtils.isEmpty(obj.get("password")
							.toString()) ? "" : obj.get("password").toString();
					ParamUtil.setRandomAccount(username);
					ParamUtil.setRandomPassword(password);
					SOLogUtil.d(TAG, "createRandomAccountFromInternet():"+username);
				} catch (Exception e) {
					// On a parse failure both stored values are set to null so onFinished empties
					// the form.
					ParamUtil.setRandomAccount(null);
					ParamUtil.setRandomPassword(null);
					SOLogUtil.e(TAG,
							"createRandomAccountFromInternet(): "
									+ e.getMessage());
					SOToastUtil.showShort("生成账号json解析失败:" + e.getMessage());
				}
			}

			@Override
			public void onHttpError(Throwable ex, boolean isOnCallback) {
				SOLogUtil
						.e(TAG,
								"createRandomAccountFromInternet() onHttpError(): "
										+ ex.getMessage());
				SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
						"xp_tip_server_error")
						+ "(" + ex.getMessage() + ")");
				ParamUtil.setRandomAccount(null);
				ParamUtil.setRandomPassword(null);
			}

			@Override
			public void onCodeError(CodeErrorException ex) {
				SOLogUtil.e(TAG,
						"createRandomAccountFromInternet() onCodeError(): "
								+ ex.getMessage());
				SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(),
						"xp_tip_server_error")
						+ "(" + ex.getMessage() + ")");
				ParamUtil.setRandomAccount(null);
				ParamUtil.setRandomPassword(null);
			}
		};

		SOHttpConnection.get(this, requestParams, callBack);
	}

	@SuppressLint("NewApi")
	private void switchShowView(int viewIndex) {
		// Each branch sets visibility only for the panels it names and leaves the others as they
		// were, so adding a panel means updating every branch that should hide it.
		if (MAIN_VIEW == viewIndex) {
			mXpLayout_login_back.setVisibility(View.GONE);
			mXpLayout_login_register_phone.setVisibility(View.GONE);
			mXpLayout_login_register_account.setVisibility(View.GONE);
			mXpLayout_login_forget_pwd.setVisibility(View.GONE);
			mXpIv_identity_jump.setVisibility(View.GONE);
			mXpLayout_login_bind_identity.setVisibility(View.GONE);
			mXpLayout_login_main.setVisibility(View.VISIBLE);
			mXpTv_login_title_name.setText(SOCommonUtil.getRes4Str(
					getApplicationContext(), "xp_title_login"));
			// After a password reset the reset phone becomes the username with an empty password;
			// otherwise the last saved account is loaded.
			if (isForget_setLoginAccount) {
				mXpEt_login_username
						.setText(mXpEt_forget_phone.getText().toString());
				mXpEt_login_password.setText("");
				isForget_setLoginAccount = false;
			} else {
				obtainLastUserInfo();
			}
		} else if (REGISTERACCOUNT_VIEW == viewIndex) {
			// Opening account registration also collapses the saved-account dropdown.
			mXpLayout_list_root.setVisibility(View.GONE);
			mXpLayout_login_main.setVisibility(View.GONE);
			mXpLayout_login_register_phone.setVisibility(View.GONE);
			mXpLayout_login_bind_identity.setVisibility(View.GONE);
			mXpIv_identity_jump.setVisibility(View.GONE);
			mXpLayout_login_forget_pwd.setVisibility(View.GONE);
			mXpLayout_login_back.setVisibility(View.VISIBLE);
			mXpLayout_login_register_account.setVisibility(View.VISIBLE);
			mXpTv_login_title_name.setText(SOCommonUtil.getRes4Str(
					getApplicationContext(), "xp_title_register_account"));
		} else if (REGISTERPHONE_VIEW == viewIndex) {
			mXpLayout_login_main.setVisibility(View.GONE);
			mXpLayout_login_register_account.setVisibility(View.GONE);
			mXpIv_identity_jump.setVisibility(View.GONE);
			mXpLayout_login_back.setVisibility(View.VISIBLE);
			mXpLayout_login_register_phone.setVisibility(View.VISIBLE);
			mXpTv_login_title_name.setText(SOCommonUtil.getRes4Str(
					getApplicationContext(), "xp_title_register_phone"));
			mXpEt_register_phone.setText("");
			mXpEt_register_code.setText("");
			mXpEt_register_pwd.setText("");
			// Cancelling the countdown restores all send buttons, so a new code can be requested
			// at once on the freshly cleared form.
			timeCancel();
		} else if (BINDIDENTITY_VIEW == viewIndex) {
			mXpLayout_login_main.setVisibility(View.GONE);
			mXpLayout_login_register_account.setVisibility(View.GONE);
			mXpLayout_login_back.setVisibility(View.VISIBLE);
			mXpLayout_login_register_phone.setVisibility(View.GONE);
			mXpLayout_login_bind_phone.setVisibility(View.GONE);
			mXpLayout_login_bind_identity.setVisibility(View.VISIBLE);
			// When force_identity is "1" the skip icon is hidden, so the user can only confirm or
			// go back.
			if("1".equals(ParamUtil.getForceIdentity())){
				mXpIv_identity_jump.setVisibility(View.GONE);
			}else{
				mXpIv_identity_jump.setVisibility(View.VISIBLE);
			}
			mXpTv_login_title_name.setText(SOCommonUtil.getRes4Str(
					getApplicationContext(), "xp_title_bind_identity"));
			mXpEt_bind_identity_card.setText("");
			mXpEt_bind_identity_name.setText("");

		} else if (BINDPHONE_VIEW == viewIndex) {
			mXpLayout_login_main.setVisibility(View.GONE);
			// The back button is hidden on the bind-phone panel, so the user leaves it only by
			// binding or skipping.
			mXpLayout_login_back.setVisibility(View.GONE);
			mXpIv_identity_jump.setVisibility(View.GONE);
			mXpLayout_login_register_account.setVisibility(View.GONE);
			mXpLayout_login_register_phone.setVisibility(View.GONE);
			mXpLayout_login_bind_identity.setVisibility(View.GONE);
			mXpLayout_login_bind_phone.setVisibility(View.VISIBLE);
			mXpTv_login_title_name.setText(SOCommonUtil.getRes4Str(
					getApplicationContext(), "xp_title_bind_phone"));
			mXpEt_bind_phone.setText("");
			mXpEt_bind_code.setText("");
		} else if (SELECTED_FORGET_PWD_VIEW == viewIndex) {
			mXpLayout_login_main.setVisibility(View.GONE);
			mXpLayout_login_register_account.setVisibility(View.GONE);
			mXpLayout_login_back.setVisibility(View.VISIBLE);
			mXpIv_identity_jump.setVisibility(View.GONE);
			mXpLayout_login_forget_pwd.setVisibility(View.VISIBLE);
			mXpLayout_login_register_phone.setVisibility(View.GONE);
			mXpLayout_login_bind_identity.setVisibility(View.GONE);
			mXpLayout_login_bind_phone.setVisibility(View.GONE);
			// The reset form is emptied and any running countdown stopped each time it opens.
			mXpEt_forget_phone.setText("");
			mXpEt_forget_code.setText("");
			mXpEt_forget_new_pwd.setText("");
			timeCancel();
			mXpTv_login_title_name.setText(SOCommonUtil.getRes4Str(
					getApplicationContext(), "xp_forget_password"));
		}
	}

	private void initLayoutView() {
		// Views are resolved by resource name through findViewByName, so each string must match a
		// view name in the layout.
		mXpLayout_login_root  = (RelativeLayout) findViewByName("xp_layout_login_root");
		mXpLayout_login_back = (ImageButton) findViewByName("xp_ib_login_back_newgame_back");
		mXpLayout_login_main = (RelativeLayout) findViewByName("xp_layout_login_main");
		mXpLayout_login_register_phone = (RelativeLayout) findViewByName("xp_layout_login_register_phone");
		mXpLayout_login_bind_phone = (RelativeLayout) findViewByName("xp_layout_login_bind_phone");
		mXpLayout_login_bind_identity = (RelativeLayout) findViewByName("xp_layout_login_bind_identity");
		mXpLayout_login_register_account = (RelativeLayout) findViewByName("xp_layout_login_register_account");
		mXpLayout_login_user_agreement = (RelativeLayout) findViewByName("xp_layout_login_user_agreement");
	}

	private void initTitleView() {
		mXpTv_login_title_name = (TextView) findViewByName("xp_tv_login_title_name");
		// Title-bar views: the service entry, the service text and the identity skip icon.
		mXpLayout_login_service = (RelativeLayout) findViewByName("user_service_root");
		mXpTv_login_service_tv = (TextView) findViewByName("user_service_tv");
		mXpIv_identity_jump = (ImageView) findViewByName("user_identity_jump");
	}

	private void initMainView() {
		mXpLayout_list_root = (RelativeLayout) findViewByName("xp_lv_login_list_root");
		mXpIb_login_userList = (ImageButton) findViewByName("xp_ib_login_userlist");
		mXpEt_login_username = (EditText) findViewByName("xp_et_login_username");
		mXpIb_login_showPwd = (ImageButton) findViewByName("xp_ib_login_showpwd");
		mXpEt_login_password = (EditText) findViewByName("xp_et_login_password");
		mXpTv_login_forget_password = (TextView) findViewByName("xp_tv_login_forget_password");
		mXpTv_login_now_login = (TextView) findViewByName("xp_tv_login_now_login");
		mXpTv_login_register_phone = (TextView) findViewByName("xp_tv_login_phone_register");
		mXpTv_login_oneKey_register = (TextView) findViewByName("xp_tv_login_onekey_register");
		mXpLv_login_listView = (ListView) findViewByName("xp_lv_login_userlist");
	}

	private void initForgetPwdView() {
		mXpLayout_login_forget_pwd = (RelativeLayout) findViewByName("xp_layout_login_forget_pwd");
		mXpEt_forget_phone = (EditText) findViewByName("xp_et_forget_phone");
		mXpEt_forget_code = (EditText) findViewByName("xp_et_forget_code");
		mXpEt_forget_new_pwd = (EditText) findViewByName("xp_ed_forget_phone_pwd");
		mXpTv_forget_send_code = (TextView) findViewByName("xp_tv_forget_sendcode");
		mXpTv_forget_confirm = (TextView) findViewByName("xp_tv_forget_phone_confirm");
	}

	private void initRegisterPhoneView() {
		mXpEt_register_phone = (EditText) findViewByName("xp_et_register_phone");
		mXpTv_register_sendCode = (TextView) findViewByName("xp_tv_register_sendcode");
		mXpEt_register_code = (EditText) findViewByName("xp_et_register_code");
		mXpEt_register_pwd = (EditText) findViewByName("xp_ed_register_phonepwd");
		mXpTv_register_phone_register = (TextView) findViewByName("xp_tv_register_phone_register");
		mXpCb_register_phone_protocol = (CheckBox) findViewByName("xp_cb_register_phone_agree_protocol");
		mXpTv_register_phone_jump = (TextView) findViewByName("xp_tv_register_phone_agree_protocol2");
	}
	private void initBindPhoneView() {
		mXpEt_bind_phone = (EditText) findViewByName("xp_et_bind_phone");
		mXpTv_bind_sendCode = (TextView) findViewByName("xp_tv_bind_sendcode");
		mXpEt_bind_code = (EditText) findViewByName("xp_et_bind_code");
		mXpCb_bind_phone_remind = (CheckBox) findViewByName("xp_cb_bind_phone_remind");
		mXpTv_bind_phone_remind = (TextView) findViewByName("xp_tv_bind_phone_remind");
		mXpTv_bind_phone_confirm = (TextView) findViewByName("xp_tv_bind_phone_confirm");
		mXpTv_bind_phone_jump = (TextView) findViewByName("xp_tv_bind_phone_jump");
	}
	private void initRegisterView() {
		mXpEt_register_account_name = (EditText) findViewByName("xp_et_register_account");
		mXpEt_register_account_pwd = (EditText) findViewByName("xp_et_register_password");
		mXpCb_register_account_protocol = (CheckBox) findViewByName("xp_cb_register_account_agree_protocol");
		mXpTv_register_account_jump = (TextView) findViewByName("xp_tv_register_account_agree_protocol2");
		mXpTv_register_account_register = (TextView) findViewByName("xp_tv_register_account_register");
	}
	private void initBindIdentityView() {
		mXpEt_bind_identity_name = (EditText) findViewByName("xp_et_bind_identity_name");
		mXpEt_bind_identity_card = (EditText) findViewByName("xp_et_bind_identity_card");
		mXpTv_bind_identity_confirm = (TextView) findViewByName("xp_tv_bind_identity_confirm");
	}

	private void initUserAgreementView() {
		mXpTv_user_agreement_content = (TextView) findViewByName("xp_user_agreement_content");
		mXpIv_user_agreement_close = (ImageView) findViewByName("xp_user_agreement_close");
		mXpSl_user_agreement_scrollview = (ScrollView) findViewByName("xp_user_agreement_scrollview");
	}

	private void initRes() {
		// Icon ids for the dropdown arrow and the password eye, looked up by name once and reused
		// on every toggle.
		mXpRes_arrow_up = SOCommonUtil.getRes4Mip(getApplicationContext(), "xp_login_user_arrow_up");
		mXpRes_arrow_down = SOCommonUtil.getRes4Mip(getApplicationContext(), "xp_login_user_arrow_down");
		mXpRes_eye_close = SOCommonUtil.getRes4Mip(getApplicationContext(), "xp_login_user_eye_close");
		mXpRes_eye_open = SOCommonUtil.getRes4Mip(getApplicationContext(), "xp_login_user_eye_open");
	}

	/**
	 * 让editText获得焦点的方法
	 * @param editText
	 */
	private void requestFocus(EditText editText) {
		// Makes the field focusable in both modes before asking for focus.
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
	}

	// 屏蔽返回键
	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onPause() {
		// Leaving the screen stops the countdown and restores the send buttons.
		timeCancel();
		super.onPause();
	} 
	
	@Override
	public void releaseView() {
		// Releases the adapter and closes a still-visible success dialog, then drops both
		// references.
		if(mAdapter!=null){
			mAdapter.releaseUserAdapter();
			mAdapter = null;
		}
		if(mXiPuDialog!=null){
			if(mXiPuDialog.isShowing()){
				mXiPuDialog.dismiss();
			}
			mXiPuDialog = null;
		}
	}
}
