/*
 * Base game-platform SDK entry point: it collects runtime permissions, starts initialization, and
 * forwards the game's account, role and payment calls to a shared request queue or payment helper.
 * init stores the activity and the static callback, and builds the required permission list in
 * ParamUtil. It starts the third-party reporters only when nothing is missing. Further steps
 * arrive through mXiPuHandler: onSDKInit runs nextInit1, which checks permissions and starts the
 * update check. Only a "check_update_normal" result reaches nextInit2, which loads config, starts
 * the request queue and heartbeat, and replays a login requested before init finished. The
 * synchronized methods share the isSDKInit and isSDKLogin flags and mActivity, and onDestroy
 * clears them.
 */
package com.valtavo.msdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.log.SOLogUtil;
import com.startobj.util.string.SOStringUtil;
import com.startobj.util.toast.SOToastUtil;
import com.valtavo.msdk.callback.XiPuHandlerCallback;
import com.valtavo.msdk.callback.XiPuSDKCallback;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.custom.json.XPJSONObject;
import com.valtavo.msdk.handler.XiPuHandler;
import com.valtavo.msdk.listener.XPSensorEventListener;
import com.valtavo.msdk.manager.marquee.XiPuMarqueeManager;
import com.valtavo.msdk.manager.menu.XiPuMenuManager;
import com.valtavo.msdk.manager.thraed.XiPuThreadManager;
import com.valtavo.msdk.manager.thraed.heartbeat.p.XiPuSDKHBP;
import com.valtavo.msdk.manager.thraed.queue.p.XiPuSDKP;
import com.valtavo.msdk.model.AntiAddictionModel;
import com.valtavo.msdk.model.AuthenticationModel;
import com.valtavo.msdk.model.ConfigModel;
import com.valtavo.msdk.model.RequestModel;
import com.valtavo.msdk.model.RoleModel;
import com.valtavo.msdk.model.UpgradeModel;
import com.valtavo.msdk.permission.PermissionsChecker;
import com.valtavo.msdk.ui.BrowserActivity;
import com.valtavo.msdk.ui.PermissionsActivity;
import com.valtavo.msdk.ui.WelcomeActivity;
import com.valtavo.msdk.util.DialogUtil;
import com.valtavo.msdk.util.JRTTUtils;
import com.valtavo.msdk.util.KSUtils;
import com.valtavo.msdk.util.NetworkUtil;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.RoleAuthUtils;
import com.valtavo.msdk.util.SPUtil;
import com.valtavo.msdk.util.SystemUiUtils;
import com.valtavo.msdk.util.TuiaUtils;
import com.valtavo.msdk.util.UCUtils;
import com.valtavo.msdk.util.XiPuUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("NewApi")
abstract class BXiPuSDK implements IXiPuSDK {

	private static final String TAG = BXiPuSDK.class.getName();

	public static final int WX_PAY = 90094001;

	/**
	 * Activity passed to init; handler callbacks, upgrade() and onResume read it instead of their
	 * own arguments, and onDestroy sets it to null, so exitShow and the dialogs need init to have
	 * run first.
	 */
	private Activity mActivity;
	/**
	 * Static, so every instance and logout (through XiPuSDK.getInstance().getCallback()) report to
	 * the callback given to the most recent init.
	 */
	private static XiPuSDKCallback mCallback;
	/**
	 * Set only in nextInit1 after permissions pass and cleared in onDestroy; login refuses to
	 * proceed while it is false, and it keeps nextInit1 from loading users and checking updates
	 * twice.
	 */
	private boolean isSDKInit;
	/**
	 * Records a login that arrived before init finished, so nextInit2 can run it once
	 * initialization completes.
	 */
	private boolean isSDKLogin;

	// 权限验证
	private PermissionsChecker mPermissionsChecker;
	/**
	 * Static scratch list that isUnCheckPermissions clears and refills on every call with the
	 * permissions still missing.
	 */
	private static List<String> mUnPermissionsList = new ArrayList<>();
	private static boolean mCheckPermission = true;

	//tip position
	public static final int LEFT_TOP = 100;
	public static final int LEFT_CENTER = 101;
	public static final int LEFT_BOTTOM = 102;
	public static final int RIGHT_TOP = 103;
	public static final int RIGHT_CENTER = 104;
	public static final int RIGHT_BOTTOM = 105;

	/**
	 * callback 接口
	 */
	@Override
	public synchronized XiPuSDKCallback getCallback() {
		return mCallback;
	}

	/**
	 * init
	 * @param activity
	 * @param callback
	 * @param screenType
	 */
    public synchronized void init(Activity activity, XiPuSDKCallback callback, int screenType) {
        // An empty array takes the logging branch in the full init, so only the SDK's own
        // permissions are requested.
        init(activity, callback, screenType, new String[]{});
    }

    /**
     * init Init SDK, call this method before using SDK
     * @param activity
     * @param callback
     * @param permissions 需要申请的权限
     */
    @Override
	public synchronized void init(final Activity activity, XiPuSDKCallback callback, int screenType, final String[] permissions) {
        SOLogUtil.d(TAG, "init()");
        //通用参数
        XiPuUtil.init(activity);

        // Only the secondary list is reset here; the caller's permissions go into the need list,
        // and nextInit1 later checks the union of both.
        ParamUtil.getPermissionList().clear();
        if (permissions != null && permissions.length > 0) {
            for (int i = 0; i < permissions.length; i++) {
                //跳过cp传入的 READ_PHONE_STATE，由SDK自行添加
                if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                    continue;
                }
                // Example: {CAMERA, READ_PHONE_STATE} adds only CAMERA here, and the block below
                // appends READ_PHONE_STATE and both storage permissions if they are absent.
                ParamUtil.getNeedPermissionList().add(permissions[i]);
            }
        } else {
            Log.e(XiPuUtil.TAG, "cp传入权限参数为空或size为零");
        }
        //允许SDK申请的READ_PHONE_STATE权限
        if (!ParamUtil.getNeedPermissionList().contains(Manifest.permission.READ_PHONE_STATE)) {
            ParamUtil.getNeedPermissionList().add(Manifest.permission.READ_PHONE_STATE);
        }
        //允许SDK申请的READ_EXTERNAL_STORAGE权限
        if (!ParamUtil.getNeedPermissionList().contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ParamUtil.getNeedPermissionList().add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        //允许SDK申请的WRITE_EXTERNAL_STORAGE权限
        if (!ParamUtil.getNeedPermissionList().contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ParamUtil.getNeedPermissionList().add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        ParamUtil.setScreenType(screenType);

        //测试环境进行提示
        if (XiPuConfigInfo.SERVER_URL.contains("test")) {
            SOToastUtil.showLong("测试环境");
            SOLogUtil.d(TAG, "测试环境");
        }

		// The activity and callback are kept both here and in XiPuUtil, because the request-queue
		// callbacks read XiPuUtil.mActivity while the handler callbacks read mActivity.
		this.mActivity = activity;
        BXiPuSDK.mCallback = callback;

		XiPuUtil.mActivity = activity;
		XiPuUtil.setCallback(callback);

		XiPuUtil.setRequestedOrientation(activity);

		// Runs after mActivity is assigned, because the third-party init calls below read the
		// field rather than the parameter.
		initBefOnResumeWithPermission(activity);
    }

    private synchronized void initBefOnResumeWithPermission(final Activity activity) {
        // Below API 23 permissions are granted at install time, so the third-party reporters start
        // without a check; on newer versions they start only when no needed permission is missing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (ParamUtil.isUseJrtt()) {
                JRTTUtils.getInstance().initRangersAppLog(mActivity);
            }
            if (ParamUtil.isUseUC()) {
                UCUtils.getInstance().ucActivate();
            }
            KSUtils.getInstance().initKSConfig(mActivity);
        } else {
            if (!isUnCheckPermissions(activity, ParamUtil.getNeedPermissionList())) {
                if (ParamUtil.isUseJrtt()) {
                    JRTTUtils.getInstance().initRangersAppLog(mActivity);
                }
                if (ParamUtil.isUseUC()) {
                    UCUtils.getInstance().ucActivate();
                }
                KSUtils.getInstance().initKSConfig(mActivity);
            }
        }
    }

    /**
     * Returns true when at least one permission in the list is missing. The checker is created
     * lazily from the first activity seen and is rebuilt after onDestroy sets it to null.
     */
    private synchronized boolean isUnCheckPermissions(Activity activity, List<String> needPermissionList) {
        if (mPermissionsChecker == null) {
            mPermissionsChecker = new PermissionsChecker(activity);
        }

        mUnPermissionsList.clear();
        mUnPermissionsList.addAll(mPermissionsChecker.lacksPermissionsList(needPermissionList));
        return mUnPermissionsList.size() > 0 ? true : false;
    }

    /**
     * Reached from the handler's onSDKInit. If any permission is still missing it opens
     * PermissionsActivity and leaves isSDKInit false, so a later onSDKInit call can try again.
     */
    private synchronized void nextInit1(final Activity activity) {
        SOLogUtil.d(TAG, "nextInit1()");

        List<String> permissions = new ArrayList<>();
        permissions.addAll(ParamUtil.getNeedPermissionList());
        permissions.addAll(ParamUtil.getPermissionList());
        // Both lists are checked together, so permissions in either one block initialization.
        if (isUnCheckPermissions(activity, permissions)) {
            activity.startActivity(new Intent(activity, PermissionsActivity.class));
        } else {
            // The first pass marks init, loads stored users, activates Tuia and starts the version
            // check, whose result comes back through the handler's onCheckUpdate.
            if (!isSDKInit) {
                //标记已初始化
                isSDKInit = true;
                //加载用户列表
                ParamUtil.loadUserList(mActivity);
                //推啊
                TuiaUtils.getInstance().tuiaActivate(mActivity);
                //游戏更新
                upgrade();
            } else {
                SOLogUtil.e(TAG, "is already init");
            }
        }
    }

    /**
	 * 进入sdk第二步
	 */
	private synchronized void nextInit2() {
		SOLogUtil.d(TAG, "nextInit2()");
		//请求config参数
        ParamUtil.obtainConfig(mActivity, null);
		//请求队列
		runRequestThread();
		//激活上报
		activate(mActivity);
		//发送心跳
		sendHeartbeat();

		// Replays a login() call that returned early because isSDKInit was still false.
		if( isSDKLogin ){
			login(mActivity);
		}

        SOLogUtil.d(TAG, "sdk init Finish");
	}

	/**
	 * 开机启动页动画展示
	 * @param activity
	 * @param screenType
     */
	@Override
    public synchronized void welcome(Activity activity, int screenType) {
        SOLogUtil.d(TAG, "welcome()");
        ParamUtil.setScreenType(screenType);
        XiPuUtil.init(activity);
        if (ParamUtil.isUseSplash()){
            Intent welcomeIntent = new Intent(activity, WelcomeActivity.class);
            activity.startActivity(welcomeIntent);
        }else {
            SOLogUtil.e(TAG, "no use splash");
        }
    }

    /**
	 * 进入登录界面
	 * @param activity
     */
	@Override
    public synchronized void login(final Activity activity) {
		SOLogUtil.d(TAG, "login()");

		//如果参数未初始化先保存登录请求
		isSDKLogin = true;
		if( !isSDKInit ){//如果参数未初始化完成不可以登录动作
			return;
		}

		isSDKLogin = false;
		//隐藏菜单
		XiPuMenuManager.getInstance().hideSDKMenu();

		//清空用户登录信息
		ParamUtil.setUserModel(null);

        if (ParamUtil.getConfigModel() != null) {
            DialogUtil.getInstance().showSDKLoginView(activity);
        } else {
            mXiPuHandler.sendEmptyMessage(4005);
        }
	}

	@Override
	public synchronized void logout() {
		SOLogUtil.d(TAG, "logout()");

		//隐藏菜单
		XiPuMenuManager.getInstance().hideSDKMenu();

		ParamUtil.setIsStart(false);
		ParamUtil.setIsActivate(false);
		ParamUtil.setLoginRoleEntity(null);
		ParamUtil.setIsRunIdentityJob(false);

		// 通知游戏 切换账号 重新登录
		XiPuSDK.getInstance().getCallback().changeAccount();

		XiPuMarqueeManager.getInstance().setMarqueeStatus(false);
	}

	@Override
    public synchronized void activate(final Activity activity) {
		SOLogUtil.d(TAG, "activate()");
        if (SPUtil.isActivate(activity)) {
            return;
        }

		HashMap<String,String> paramsMap = ParamUtil.getCommonParams(activity);
        //APPID
        paramsMap.put("app_id", ParamUtil.getAppID());
		// Logs the common "kid" parameter, which ParamUtil.getCommonParams is expected to supply.
		SOLogUtil.d(TAG, "activate: "+paramsMap.get("kid"));
		//创建激活请求参数
        RequestModel requestModel = new RequestModel(XiPuConfigInfo.ACTIVATE_URL, paramsMap, "activate",
                System.currentTimeMillis(), 0);
		//处理请求
		XiPuThreadManager.getInstance().getSDKRequestQueue().onJoinSDKRequestQueue(requestModel);
	}

	/**
	 * 创建角色
	 * @param activity
	 * @param roleModel
	 */
	@Override
	public synchronized void createRole(Activity activity, RoleModel roleModel) {
		SOLogUtil.d(TAG, "createRole()");
		if (ParamUtil.getUserModel() == null) {
            SOToastUtil.showShort(SOCommonUtil.S(activity, "xp_tip_user_not_login"));
            return;
		}
        if (RoleAuthUtils.getInstance().verifyRole(roleModel)) {
			SOLogUtil.d(TAG, "role data:" + roleModel.toString());
			SOToastUtil.showLong("createRole() RoleEntity parameter is not complete");
			return;
		}
        if (RoleAuthUtils.getInstance().verificationOrSet(activity, "createRole", roleModel)) {
			return;
		}

		HashMap<String, String> paramsMap = ParamUtil.getCommonParams(activity);
        paramsMap.put("app_id", ParamUtil.getAppID());
		paramsMap.put("accesstoken", ParamUtil.getAccessToken());
        paramsMap.put("server_id", roleModel.getServerid());
        paramsMap.put("server_name", roleModel.getServername());
		paramsMap.put("role_id", roleModel.getRoleid());
		paramsMap.put("role_name", roleModel.getRolename());
		paramsMap.put("role_level", roleModel.getRolelevel());
		paramsMap.put("vip_level", roleModel.getViplevel());
        paramsMap.put("remainder", roleModel.getRemainder());

		//创建角色
        RequestModel requestModel = new RequestModel(XiPuConfigInfo.CREATEROLE_URL, paramsMap, "createRole",
                System.currentTimeMillis(), 0);
		//处理请求
		XiPuThreadManager.getInstance().getSDKRequestQueue().onJoinSDKRequestQueue(requestModel);
	}

	/**
	 * 登录角色
	 * @param activity
	 * @param roleModel
	 */
	@Override
    public synchronized void loginRole(Activity activity, RoleModel roleModel) {
		SOLogUtil.d(TAG, "loginRole()");
		if (ParamUtil.getUserModel() == null) {
            SOToastUtil.showShort(SOCommonUtil.S(activity, "xp_tip_user_not_login"));
            return;
		}
        if (RoleAuthUtils.getInstance().verifyRole(roleModel)) {
			SOLogUtil.d(TAG, "role data:" + roleModel.toString());
			SOToastUtil.showLong("loginRole() RoleEntity parameter is not complete");
			return;
		}

		HashMap<String, String> paramsMap = ParamUtil.getCommonParams(activity);
        paramsMap.put("app_id", ParamUtil.getAppID());
		paramsMap.put("accesstoken", ParamUtil.getAccessToken());
        paramsMap.put("server_id", roleModel.getServerid());
        paramsMap.put("server_name", roleModel.getServername());
		paramsMap.put("role_id", roleModel.getRoleid());
		paramsMap.put("role_name", roleModel.getRolename());
		paramsMap.put("role_level", roleModel.getRolelevel());
		paramsMap.put("vip_level", roleModel.getViplevel());
        paramsMap.put("remainder", roleModel.getRemainder());

		//创建登录角色
        RequestModel requestModel = new RequestModel(XiPuConfigInfo.LOGINROLE_URL, paramsMap, "loginRole",
                System.currentTimeMillis(), 0);
		//处理请求
		XiPuThreadManager.getInstance().getSDKRequestQueue().onJoinSDKRequestQueue(requestModel);

		//缓存当前登陆的角色信息
        ParamUtil.setLoginRoleEntity(roleModel);

		if( mXiPuHandler != null ){
			mXiPuHandler.sendEmptyMessage(4006);
		}
	}

	/**
	 * 角色升级
	 * @param activity
	 * @param roleModel
	 */
	@Override
    public synchronized void upgradeRole(Activity activity, RoleModel roleModel) {
		SOLogUtil.d(TAG, "upgradeRole()");
		if (ParamUtil.getUserModel() == null) {
            SOToastUtil.showShort(SOCommonUtil.S(activity, "xp_tip_user_not_login"));
            return;
		}
        if (RoleAuthUtils.getInstance().verifyRole(roleModel)) {
			SOLogUtil.e(TAG, "role data:" + roleModel.toString());
			SOToastUtil.showLong("upgradeRole() RoleEntity parameter is not complete");
			return;
		}
        if (RoleAuthUtils.getInstance().verificationOrSet(activity, "upgradeRole", roleModel)) {
			return;
		}

		HashMap<String, String> paramsMap = ParamUtil.getCommonParams(activity);
        paramsMap.put("app_id", ParamUtil.getAppID());
		paramsMap.put("accesstoken", ParamUtil.getAccessToken());
        paramsMap.put("server_id", roleModel.getServerid());
        paramsMap.put("server_name", roleModel.getServername());
		paramsMap.put("role_id", roleModel.getRoleid());
		paramsMap.put("role_name", roleModel.getRolename());
		paramsMap.put("role_level", roleModel.getRolelevel());
		paramsMap.put("vip_level", roleModel.getViplevel());
        paramsMap.put("remainder", roleModel.getRemainder());

		//创建角色升级
        RequestModel requestModel = new RequestModel(XiPuConfigInfo.ROLEUPGRADE_URL, paramsMap, "upgradeRole",
                System.currentTimeMillis(), 0);
		//处理请求
		XiPuThreadManager.getInstance().getSDKRequestQueue().onJoinSDKRequestQueue(requestModel);
	}

	/**
	 * 支付
	 * @param activity
	 * @param roleModel
	 * @param amount
	 * @param attach
	 */
	@Override
    public synchronized void pay(Activity activity, RoleModel roleModel, int amount, String attach) {
		SOLogUtil.d(TAG, "pay()");
        if (ParamUtil.getUserModel() == null || roleModel == null || amount <= 0) {
			SOLogUtil.d(TAG, "pay() parameter is not complete");
			return;
		}
        if (RoleAuthUtils.getInstance().verifyRole(roleModel)) {
			SOLogUtil.d(TAG, "role data:" + roleModel.toString());
			SOToastUtil.showLong("pay() RoleEntity parameter is not complete");
			return;
		}

		HashMap<String, String> paramsMap = ParamUtil.getCommonParams(activity);

		// Seconds since the epoch as an int; the same string goes into both the parameters and the
		// signed text, so the two must match.
		String timeStamp = (int) (System.currentTimeMillis() / 1000) + "";
		paramsMap.put("amount", amount + "");
		paramsMap.put("callback", attach);
        paramsMap.put("app_id", ParamUtil.getAppID());
		paramsMap.put("accesstoken", ParamUtil.getAccessToken());
        paramsMap.put("server_id", roleModel.getServerid());
        paramsMap.put("server_name", roleModel.getServername());
		paramsMap.put("role_id", roleModel.getRoleid());
		paramsMap.put("role_name", roleModel.getRolename());
		paramsMap.put("role_level", roleModel.getRolelevel());
		paramsMap.put("vip_level", roleModel.getViplevel());
        paramsMap.put("remainder", roleModel.getRemainder());
        paramsMap.put("timestamp", timeStamp);

		// Signed text is four fixed-order fields, then "|||", then the app secret, for example
		// "accesstoken=T&amount=600&app_id=A&timestamp=1700000000|||appsecret=S"; its MD5 is sent
		// as "sign".
		StringBuffer sb = new StringBuffer();
		sb.append("accesstoken=" + ParamUtil.getAccessToken());
        sb.append("&amount=" + amount);
        sb.append("&app_id=" + ParamUtil.getAppID());
		sb.append("&timestamp=" + timeStamp);
		sb.append("|||");
        sb.append("appsecret=" + ParamUtil.getAppsecret());
		String sign = SOStringUtil.Md5(sb.toString());
		paramsMap.put("sign", sign);

		NetworkUtil.getInstance().makePayOrder(activity, paramsMap);
	}

	/**
	 * 实名认证
	 * @param activity
	 */
	private synchronized void identity(Activity activity) {
		SOLogUtil.d(TAG, "identity()");
        ConfigModel configModel = ParamUtil.getConfigModel();
        if (configModel != null) {
            XiPuUtil.openUrl(activity, configModel.getIdentity_url(), true);
		} else {
			SOLogUtil.d(TAG, "identity() ConfigModel null no openUrl");
			SOToastUtil.showShort("config为null");
		}
	}

	/**
	 * 查询实名认证信息
	 * @param activity
	 */
	private synchronized void bindIdEntityInfo(Activity activity) {
		SOLogUtil.d(TAG, "bindIdEntityInfo()");
        if (ParamUtil.getUserModel() == null) {
            SOToastUtil.showShort(SOCommonUtil.S(activity, "xp_tip_bind_id_not_login"));
            return;
		}

		HashMap<String, String> paramsMap = ParamUtil.getCommonParams(activity);
        paramsMap.put("app_id", ParamUtil.getAppID());
		paramsMap.put("accesstoken", ParamUtil.getAccessToken());

		//查询实名认证状态
        RequestModel requestModel = new RequestModel(XiPuConfigInfo.QUERY_BINDIDENTITY_INFO, paramsMap,
                "bindIdStatus", System.currentTimeMillis(), 0);
		//处理请求
		XiPuThreadManager.getInstance().getSDKRequestQueue().onJoinSDKRequestQueue(requestModel);
	}

	public synchronized void showBallMenu(Activity activity, int position) {
		SOLogUtil.d(TAG, "showBallMenu()");
		XiPuMenuManager.getInstance().showSDKMenu(activity, position);
	}

	public synchronized void hideBallMenu() {
		SOLogUtil.d(TAG, "hideBallMenu()");
		XiPuMenuManager.getInstance().hideSDKMenu();
	}

	/**
	 * Opens the fixed user-center URL in BrowserActivity through the "url" extra.
	 */
	private synchronized void showUserCenter(Activity activity) {
		//展示用户中心
		Intent openUrlIntent = new Intent(activity, BrowserActivity.class);
		openUrlIntent.putExtra("url", XiPuConfigInfo.USERCENTER);
		activity.startActivity(openUrlIntent);
	}

	public String getWxAppId() {
		return ParamUtil.getWxAppID();
	}

	/**
	 * Activity方法
	 * onCreate()
	 * @param activity
	 */
	@Override
    public void onCreate(Activity activity, Intent intent) {
		SOLogUtil.d(TAG, "onCreate()");
	}

	/**
	 * onStart()
	 */
	@Override
    public void onStart() {
		SOLogUtil.d(TAG, "onStart()");
	}

	/**
	 * onRestart()
	 * @param activity
	 */
	@Override
    public void onRestart(Activity activity) {
		SOLogUtil.d(TAG, "onRestart()");
	}

	/**
	 * onResume()
	 * @param activity
	 */
	@Override
    public void onResume(Activity activity) {
        // Hides system UI on the init activity, not on the resumed one, so init must have run.
        SOLogUtil.d(TAG, "onResume()");

		//隐藏导航栏
        SystemUiUtils.getInstance().hideSystemUi(mActivity);

		//未使用闪屏或闪屏已销毁时发送消息
		if( !ParamUtil.isUseSplash() ||
                (ParamUtil.isUseSplash() && ParamUtil.isUserSplashDestroy() && mXiPuHandler != null)) {
			mXiPuHandler.sendEmptyMessage(2000);
		}

		//恢复时显示悬浮球
		if (mXiPuHandler != null) {
			mXiPuHandler.sendEmptyMessage(4006);
		}

		AppLog.onResume(activity);

		KSUtils.getInstance().onResume(activity);
    }

    /**
     * onPause()
     * @param activity
     */
	@Override
    public void onPause(Activity activity) {
		SOLogUtil.d(TAG, "onPause()");

		AppLog.onPause(activity);
		KSUtils.getInstance().onPause(activity);
	}

	/**
	 * onNewIntent()
	 */
	@Override
    public void onNewIntent(Intent intent) {
		SOLogUtil.d(TAG, "onNewIntent()");
	}

	/**
	 * onActivityResult()
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		SOLogUtil.d(TAG, "onActivityResult()");
		// Either request code reruns the login dialog flow.
		if (requestCode == 14001 || requestCode == 14002) {
			DialogUtil.getInstance().runLoginDialog();
		}

	}

	/**
	 * 第三方初始化
	 */
	@Override
    public void thirdInit() {

	}

	/**
	 * onStop()
	 */
	@Override
    public void onStop(Activity activity) {
		SOLogUtil.d(TAG, "onStop()");
		if (mXiPuHandler != null) {
			mXiPuHandler.sendEmptyMessage(4007);
		}
	}

	/**
	 * onDestroy
	 */
	@Override
    public void onDestroy(Activity activity) {
		SOLogUtil.d(TAG, "onDestroy()");
		// Pending handler messages are removed first, so no queued callback runs against the
		// nulled activity; an exception in any step skips the steps after it and is only printed.
		try {
			if (mXiPuHandler != null) {
				mXiPuHandler.removeCallbacksAndMessages(null);
			}
			//清除标志
			isSDKInit = false;
			mActivity = null;
			mPermissionsChecker = null;
			//清除dialog资源
            DialogUtil.getInstance().releaseDialog();
			//注销摇一摇监听
			XPSensorEventListener.getInstance(activity).stop();
			//清除菜单
			XiPuMenuManager.getInstance().onDestroy();
			//清除走马灯
            XiPuMarqueeManager.getInstance().onDestroy();
			//清除请求线程
            XiPuThreadManager.getInstance().onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送心跳
	 */
	private synchronized void sendHeartbeat() {
		//开启心跳数据请求
        XiPuThreadManager.getInstance().runSDKHeartbeat(new XiPuSDKHBP() {
			@Override
            public void onSDKHeartBeat(String[] resultArr) {
				try {
                    // The status at index 2 is checked against "0" before the device is marked
                    // activated.
                    if ("0".endsWith(resultArr[2])) {
                        SPUtil.setActivate(BXiPuSDK.this.mActivity);
                    }
					XPJSONObject data = new XPJSONObject(resultArr[1]);
                    // alert_text and hour use getStringDef, but a missing "is_quit" makes getInt
                    // throw, so the model is not replaced on that response.
                    ParamUtil.setAntiAddictionModel(new AntiAddictionModel(data.getStringDef("alert_text"),
							data.getInt("is_quit"), data.getStringDef("hour")));

					// The alert message 4009 is posted only after the game has started and the
					// alert text is non-empty.
					if (ParamUtil.isIsStart()) {
						if (!TextUtils.isEmpty(ParamUtil.getAntiAddictionModel().getAlert_text()) && mXiPuHandler != null) {
							mXiPuHandler.sendEmptyMessage(4009);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					SOLogUtil.e(TAG, "sendHeartbeat() Exception " + e.getMessage());
				}
			}
		});
	}

	/**
	 * 开启线程队列 - 处理请求
	 */
	private synchronized void runRequestThread() {
		SOLogUtil.d(TAG, "runRequestThread()");
        XiPuThreadManager.getInstance().runSDKRequestThread(new XiPuSDKP() {
			@Override
            public void onSDKActivate(String[] resultArr) {
				try {
                    // The activation flag is stored before parsing, so a payload missing "channel"
                    // or "device_id" still leaves the device marked activated.
                    if ("0".endsWith(resultArr[2])) {
                        SPUtil.setActivate(XiPuUtil.mActivity);
                    }
					JSONObject jsonData = new JSONObject(resultArr[1]);

					ParamUtil.setChannel(XiPuUtil.mActivity, jsonData.getString("channel"));
					SPUtil.getInstance().setDeviceId(XiPuUtil.mActivity, jsonData.getString("device_id"));
				} catch (Exception e) {
					e.printStackTrace();
					SOLogUtil.e(TAG, "onSDKActivate() Exception: " + e.getMessage());
				}
			}

			@Override
            public void onSDKUserBindID(String[] resultArr) {
				try {
					JSONObject jsonData = new JSONObject(resultArr[1]);
                    // A missing identity_status or birth field throws, so the previous
                    // authentication model is kept.
                    ParamUtil.setAuthenticationModel(new AuthenticationModel(jsonData.getInt("identity_status"),
							jsonData.getString("birth")));
				} catch (Exception e) {
					e.printStackTrace();
					SOLogUtil.e(TAG, "onSDKUserBindID() Exception: " + e.getMessage());
				}
			}

			@Override
            public void onSDKReportThird(final String reportType, final RequestModel requestModel) {
				// reportType picks the reporter and the request tag picks the event; KS handles
				// only createRole and upgradeRole, so loginRole requests produce no KS event.
				switch (reportType) {
					case "report_ks":
						String kstag = requestModel.getTag();
						switch (kstag) {
							case "createRole":
								KSUtils.getInstance().onGameCreateRole(requestModel.getParams().get("role_name"));
								break;

							case "upgradeRole":
								// role_level arrives as a string parameter and is parsed as an int
								// for KS.
								KSUtils.getInstance().onGameUpgradeRole(Integer.parseInt(requestModel.getParams().get("role_level")));
								break;

							default:
						}
						break;
					case "report_jrtt":
						String jrttTag = requestModel.getTag();
						switch (jrttTag) {
							case "createRole":
								JRTTUtils.getInstance().jrttCreateRole(requestModel);
								break;

							case "loginRole":
								JRTTUtils.getInstance().jrttLoginRole(requestModel);
								break;

							case "upgradeRole":
								JRTTUtils.getInstance().jrttUpgradeRole(requestModel);
								break;

							default:
								break;
						}
						break;
					case "report_uc":
						String uctag = requestModel.getTag();
						switch (uctag) {
							case "createRole":
								UCUtils.getInstance().ucCreateRole(requestModel);
								break;

							case "loginRole":
								UCUtils.getInstance().ucLoginRole(requestModel);
								break;

							case "upgradeRole":
								UCUtils.getInstance().ucUpgradeRole(requestModel);
								break;

							default:
								break;
						}
						break;
				}
			}
		});
	}

	/**
	 * SDK 消息回调处理
	 */
    private XiPuHandler mXiPuHandler = new XiPuHandler(new XiPuHandlerCallback() {
		@Override
        public void onSDKInit() {
			try{
				// Any exception from the permission check or first-run steps is printed and
				// swallowed, leaving isSDKInit as it was.
				nextInit1(mActivity);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		@Override
        public void onCheckUpdate(String tag, Object obj) {
			// Only "check_update_normal" continues to nextInit2; success and failure show dialogs
			// and stop initialization here. Both dialogs require a live, non-finishing activity.
			switch (tag) {
				//版本更新成功
				case "check_update_success":
					if (mActivity != null && !mActivity.isFinishing()) {
						//提示升级
						DialogUtil.getInstance().createUpgradeDialog(mActivity, (UpgradeModel) obj).show();
					}
					break;

				case "check_update_failure":
					if (mActivity != null && !mActivity.isFinishing()) {
						//提示检查更新失败
						DialogUtil.getInstance().createCheckUpgradeDialog(mActivity, mXiPuHandler).show();
					}
					break;

				//版本不需要更新
				case "check_update_normal":
					nextInit2();
					break;
			}
		}

		@Override
        public void onCheckConfig(boolean isReady) {
            // When config is ready the progress dialog is replaced by the login view; otherwise a
            // progress dialog is shown and config is requested again with this handler attached.
            if (isReady) {
                DialogUtil.getInstance().dismissProgressDialog();
                DialogUtil.getInstance().showSDKLoginView(mActivity);
            } else {
                DialogUtil.getInstance().showProgressDialog(mActivity, false, 0L);
                ParamUtil.obtainConfig(XiPuUtil.mActivity, mXiPuHandler);
            }
		}

		@Override
        public void onSDKActivate(boolean isActivate) {
            // Mirrors the activation result into ParamUtil; logout resets it to false.
            ParamUtil.setIsActivate(isActivate);
		}

		/**
		 * 防沉迷
		 */
		@Override
        public void onShowAntiAddiction() {
			AntiAddictionModel antiAddictionEntity = ParamUtil.getAntiAddictionModel();

			// Returns when no heartbeat has stored a model yet or the alert text is empty.
			if (antiAddictionEntity == null || TextUtils.isEmpty(antiAddictionEntity.getAlert_text())) {
				return;
			}

			if (mActivity != null && !mActivity.isFinishing()) {
				// is_quit from the heartbeat payload is handed to the dialog together with the
				// handler.
				DialogUtil.getInstance().createAntiAddictionDialog(mActivity, antiAddictionEntity.getAlert_text(), antiAddictionEntity.getIs_quit(), mXiPuHandler).show();
			}
		}

		/**
		 * 防沉迷下线
		 */
		@Override
        public void onExitAntiAddiction() {
			// Clears the started flag before telling the game to exit, so heartbeat alerts stop.
			ParamUtil.setIsStart(false);

			mCallback.exit();
		}

		/**
		 * SDK 退出
		 */
		@Override
        public void onSDKExit() {
			ParamUtil.setIsStart(false);

			// UC is told about the exit before the game callback runs.
			UCUtils.getInstance().ucExitApp();
			mCallback.exit();
		}
	});

	public void exitShow() {
		// Needs mActivity from init; after onDestroy sets it to null this call cannot show the
		// dialog.
		if (!mActivity.isFinishing()) {
            DialogUtil.getInstance().createExitDialog(mActivity, mXiPuHandler).show();
		}
	}

	/**
	 * 版本更新检查
	 */
	private void upgrade() {
        // The result is routed back to onCheckUpdate through mXiPuHandler, which is where
        // nextInit2 is started.
        NetworkUtil.getInstance().upgrade(mActivity, mXiPuHandler);
	}
}
