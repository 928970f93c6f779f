/*
 * Holds the SDK's process-wide state in static fields: settings read from manifest meta-data and
 * APK marker entries, the logged-in user and the saved account list, identity and feature flags,
 * and the device parameters sent with requests. loadConfig fills the app id, secret, channel and
 * feature flags, which other code then reads back through the getters. getCommonParams caches the
 * device entity and starts a background IP lookup; getOsVersionInfo, getKid and getUniqueKid read
 * that cached entity. loadUserList loads the account list from an encrypted file, with
 * SharedPreferences as a fallback, and merges it. loadUserList, saveUserEntityList and
 * setUserModelList each write the list back to both stores.
 */
package com.valtavo.msdk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.device.SODeviceEntity;
import com.startobj.util.device.SODeviceUtils;
import com.startobj.util.file.SOFileUtil;
import com.startobj.util.log.SOLogUtil;
import com.startobj.util.toast.SOToastUtil;
import com.valtavo.msdk.manager.thraed.XiPuThreadManager;
import com.valtavo.msdk.model.AnnouncementModel;
import com.valtavo.msdk.model.AntiAddictionModel;
import com.valtavo.msdk.model.AuthenticationModel;
import com.valtavo.msdk.model.BallMenuModel;
import com.valtavo.msdk.model.ConfigModel;
import com.valtavo.msdk.model.MarqueeModel;
import com.valtavo.msdk.model.RoleModel;
import com.valtavo.msdk.model.UserModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ParamUtil {
    private static final String TAG = ParamUtil.class.getName();
    private static String mAppID;
    private static String oaid;
    private static String mWxAppID;
    private static String mChannel;
    private static String mAppSecret;
    private static UserModel mUserModel;
    private static ConfigModel mConfigModel;
    private static SODeviceEntity mDeviceEntity;
    private static String mForceIdentity;
    private static String mNeedIdentity;
    private static String mShowIdentity;
    private static String mIdentityStatus;
    /**
     * Starts true, so isIsRunIdentityJob reports true until a caller sets it false.
     */
    private static boolean isRunIdentityJob = true;
    private static String mNeedBind;
    private static AuthenticationModel mAuthenticationModel;
    private static AnnouncementModel mAnnouncementModel;
    private static MarqueeModel mMarqueeModel;
    /**
     * Starts as an empty list. setUserModelList refills this same instance, but loadUserList
     * replaces it with a newly parsed list, so a reference taken earlier from getUserModelList can
     * stop being the live list.
     */
    private static List<UserModel> mUserModelList = new ArrayList<>();
    private static List<BallMenuModel> mMenuModelList = new ArrayList<>();
    private static List<String> mNeedPermissionList = new ArrayList<>();
    private static List<String> mPermissionList = new ArrayList<>();
    private static AntiAddictionModel mAntiAddictionModel;
    /**
     * One map is reused across getCommonParams calls: each call clears and refills it, so a map
     * returned earlier changes under whoever still holds it.
     */
    private static HashMap<String, String> mCommonParams;
    private static boolean isStart = false;
    private static int mScreenType;
    /**
     * Filled by the pool thread that getCommonParams starts; it stays null until that lookup
     * assigns it.
     */
    private static String mIp;
    public static final String REGISTER_ACCOUNT = "Register_account";
    public static final String REGISTER_PHONE = "Register_phone";
    public static final int IDENTITY_TIME = 60 * 60;

    private static RoleModel mLoginRoleEntity;
    private static boolean mIsUseJrtt;
    private static boolean mIsUseTuia;
    private static int mJrttAid;
    private static String mJrttAppName;
    private static String mJrttChannel;
    private static String mTuiaAdvertKey;
    public static final String XI_PU_SDK = "xp";
    public static final String YIN_WAN_SDK = "yw";
    public static final String REN_WAN_SDK = "rw";
    private static String mSdkType;
    private static boolean mIsUseSplash;
    private static boolean mIsUserSplashDestroy;
    private static boolean mIsUseUC;
    private static int mUCAppId;
    private static String mUCAppName;
    private static String mUCAppChannel;
    private static boolean mIsActivate;
    public static boolean isDebug;   //正式False,测试True
    private static String mOldName;
    private static String mOldOpenid;
    private static String randomAccount;
    private static String randomPassword;

    public static List<String> getNeedPermissionList() {
        return mNeedPermissionList;
    }

    public static List<String> getPermissionList() {
        return mPermissionList;
    }


    public static String getAppID() {
        return mAppID;
    }

    public static void setAppID(String mAppID) {
        ParamUtil.mAppID = mAppID;
    }

    public static String getAppsecret() {
        return mAppSecret;
    }

    public static void setAppsecret(String mAppSecret) {
        ParamUtil.mAppSecret = mAppSecret;
    }

    public static boolean isIsStart() {
        return isStart;
    }

    public static void setIsStart(boolean isStart) {
        ParamUtil.isStart = isStart;
    }

    public static String getWxAppID() {
        return mWxAppID;
    }

    public static void setWxAppID(String mWxAppID) {
        ParamUtil.mWxAppID = mWxAppID;
    }

    public static String getChannel() {
        return mChannel;
    }

    /**
     * Persists the channel through SPUtil, then caches it in memory; the no-argument getChannel()
     * returns only the cached copy.
     */
    public static void setChannel(Activity activity, String channel) {
        SPUtil.setChannel(activity, channel);
        mChannel = channel;
    }


    public static String getOaid() {
        return oaid;
    }

    public static void setOaid(String oaid) {
        ParamUtil.oaid = oaid;
    }
    public static String getOldName() {
        return mOldName;
    }
    public static void setOldName(String oldName) {
        mOldName = oldName;
    }
    public static String getOldOpenid() {
        return mOldOpenid;
    }
    public static void setOldOpenid(String oldOpenid) {
        mOldOpenid = oldOpenid;
    }

    public static UserModel getUserModel() {
        return mUserModel;
    }

    public static void setUserModel(UserModel userModel) {
        ParamUtil.mUserModel = userModel;
    }

    public static ConfigModel getConfigModel() {
        return mConfigModel;
    }

    public static void setConfigModel(ConfigModel configModel) {
        ParamUtil.mConfigModel = configModel;
    }

    /**
     * Returns "" rather than null when no random account is set; getRandomPassword does the same.
     */
    public static String getRandomAccount() {
        return TextUtils.isEmpty(randomAccount) ? "" : randomAccount;
    }

    public static void setRandomAccount(String randomAccount) {
        ParamUtil.randomAccount = randomAccount;
    }

    public static void setRandomPassword(String randomPassword) {
        ParamUtil.randomPassword = randomPassword;
    }

    public static boolean isIsRunIdentityJob() {
        return isRunIdentityJob;
    }

    public static void setIsRunIdentityJob(boolean isRunIdentityJob) {
        ParamUtil.isRunIdentityJob = isRunIdentityJob;
    }

    public static String getRandomPassword() {
        return TextUtils.isEmpty(randomPassword) ? "" : randomPassword;
    }

    public static AnnouncementModel getAnnouncementModel() {
        return mAnnouncementModel;
    }
    public static void setAnnouncementModel(AnnouncementModel announcementModel) {
        ParamUtil.mAnnouncementModel = announcementModel;
    }

    public static AntiAddictionModel getAntiAddictionModel() {
        return mAntiAddictionModel;
    }

    public static void setAuthenticationModel(AuthenticationModel authenticationModel) {
        mAuthenticationModel = authenticationModel;
    }

    public static AuthenticationModel getAuthenticationModel() {
        return mAuthenticationModel;
    }

    public static void setAntiAddictionModel(AntiAddictionModel antiAddictionModel) {
        mAntiAddictionModel = antiAddictionModel;
    }

    /**
     * Identity and bind flags are kept as strings. Their getters report "0" when the value is
     * unset or empty, except getShowIdentity, which reports "1".
     */
    public static String getNeedIdentity() {
        return TextUtils.isEmpty(mNeedIdentity) ? "0" : mNeedIdentity;
    }
    public static void setNeedIdentity(String mNeedIdentity) {
        ParamUtil.mNeedIdentity = mNeedIdentity;
    }
    public static String getForceIdentity() {
        return TextUtils.isEmpty(mForceIdentity) ? "0" : mForceIdentity;
    }

    public static void setForceIdentity(String forceIdentity) {
        mForceIdentity = forceIdentity;
    }

    public static String getIdentityStatus() {
        return TextUtils.isEmpty(mIdentityStatus) ? "0" : mIdentityStatus;
    }

    public static void setIdentityStatus(String identityStatus) {
        mIdentityStatus = identityStatus;
    }

    public static String getNeedBind() {
        return TextUtils.isEmpty(mNeedBind) ? "0" : mNeedBind;
    }

    public static String getShowIdentity() {
        return TextUtils.isEmpty(mShowIdentity) ? "1" : mShowIdentity;
    }

    public static void setShowIdentity(String mShowIdentity) {
        ParamUtil.mShowIdentity = mShowIdentity;
    }

    public static void setNeedBind(String mNeedBind) {
        ParamUtil.mNeedBind = mNeedBind;
    }

    public static MarqueeModel getMarqueeModel() {
        return mMarqueeModel;
    }

    public static void setMarqueeModel(MarqueeModel marqueeModel) {
        mMarqueeModel = marqueeModel;
    }

    public static List<UserModel> getUserModelList() {
        return mUserModelList;
    }

    /**
     * Copies into the existing list instance instead of replacing it, then writes the whole list
     * to the file and preference stores.
     */
    public static void setUserModelList(Activity activity, List<UserModel> modelList) {
        mUserModelList.clear();
        mUserModelList.addAll(modelList);
        persistUserList(activity);
    }

    public static List<BallMenuModel> getMenuModelList() {
        return mMenuModelList;
    }

    /**
     * Unlike the account list, the reference itself is replaced here, so the caller's list becomes
     * the shared one.
     */
    public static void setMenuModelList(List<BallMenuModel> modelList) {
        mMenuModelList = modelList;
    }

    public static int getScreenType() {
        return mScreenType;
    }

    public static void setScreenType(int screenType) {
        ParamUtil.mScreenType = screenType;
    }

    public static boolean isActivate() {
        return mIsActivate;
    }

    public static void setIsActivate(boolean isActivate) {
        ParamUtil.mIsActivate = isActivate;
    }

    public static RoleModel getLoginRoleEntity() {
        return mLoginRoleEntity;
    }

    public static void setLoginRoleEntity(RoleModel loginRoleEntity) {
        ParamUtil.mLoginRoleEntity = loginRoleEntity;
    }

    public static boolean isUseJrtt() {
        return mIsUseJrtt;
    }

    public static String getJrttAppName() {
        return mJrttAppName;
    }

    public static String getJrttChannel() {
        return mJrttChannel;
    }

    public static int getJrttAid() {
        return mJrttAid;
    }

    public static boolean isUseTuia() {
        return mIsUseTuia;
    }

    public static String getTuiaAdvertKey() {
        return mTuiaAdvertKey;
    }

    public static String getSdkType() {
        return TextUtils.isEmpty(mSdkType) ? "" : mSdkType;
    }

    public static boolean isUseSplash() {
        return mIsUseSplash;
    }

    public static boolean isUserSplashDestroy() {
        return mIsUserSplashDestroy;
    }

    public static void setIsUserSplashDestroy(boolean isUserSplashDestroy) {
        ParamUtil.mIsUserSplashDestroy = isUserSplashDestroy;
    }

    public static boolean isUseUC() {
        return mIsUseUC;
    }

    public static int getUCAppId() {
        return mUCAppId;
    }

    public static String getUCAppName() {
        return mUCAppName;
    }

    public static String getUCAppChannel() {
        return mUCAppChannel;
    }

    /**
     * Reads the channel, app credentials and feature flags in a fixed order. The channel comes
     * from SharedPreferences, then from an APK marker, then falls back to demo. Credentials come
     * from manifest meta-data, and each missing one shows a toast. Any exception, such as an app
     * without a meta-data bundle, is logged and ends the method, so fields after the failing step
     * keep their earlier values.
     */
    public static void loadConfig(Context context) {
        if (!SOCommonUtil.hasContext(context)) {
            return;
        }
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().
                    getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            //获取渠道
            mChannel = getChannel(context);
            if (TextUtils.isEmpty(mChannel)) {
                // Example: an APK entry named META-INF/channel_abc yields the channel abc.
                mChannel = getChannelFromApk(context, "channel_");
            }
            // 未配置渠道时使用测试渠道
            if (TextUtils.isEmpty(mChannel)) {
                mChannel = "demo";
                isDebug = true;
                SOToastUtil.showLong("此信息未配置[游戏渠道:mChannel]时提示，接入方请忽略!忽略!忽略!");
            }
            //获取appid
            mAppID = applicationInfo.metaData.getString("xp_appid");
            if (TextUtils.isEmpty(mAppID)) {
                SOToastUtil.showLong("此信息未配置[游戏ID:xp_appid]时提示");
            }
            //获取游戏密钥
            mAppSecret = applicationInfo.metaData.getString("xp_appsecret");
            if (TextUtils.isEmpty(mAppSecret)) {
                SOToastUtil.showLong("此信息未配置[游戏密钥:xp_appsecret]时提示");
            }
            mWxAppID = applicationInfo.metaData.getString("xp_wx_appid");
            // Each feature flag follows one pattern. An APK marker whose suffix is exactly "true"
            // forces the flag on; otherwise the manifest boolean decides. The flag is then forced
            // off if its companion strings are missing. Example: marker META-INF/use_jrtt_true
            // with no xp_jrtt_channel still ends with mIsUseJrtt false.
            String use_jrtt = getChannelFromApk(context, "use_jrtt_");
            if (!TextUtils.isEmpty(use_jrtt) && use_jrtt.equals("true")) {
                mIsUseJrtt = true;
            } else {
                mIsUseJrtt = applicationInfo.metaData.getBoolean("xp_use_jrtt", false);
            }
            mJrttAppName = applicationInfo.metaData.getString("xp_jrtt_appname");
            mJrttChannel = applicationInfo.metaData.getString("xp_jrtt_channel");
            try {
                // Bundle.getInt returns 0 when the key is absent, so an unconfigured aid reads as
                // 0.
                mJrttAid = applicationInfo.metaData.getInt("xp_jrtt_aid");
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
            // jrtt needs both the app name and the channel; either one empty disables it.
            if (TextUtils.isEmpty(mJrttAppName) || TextUtils.isEmpty(mJrttChannel)) {
                mIsUseJrtt = false;
            }
            SOLogUtil.d(TAG, "jrtt=" + (mIsUseJrtt ? "true" : "false"));
            String use_uc = getChannelFromApk(context, "use_uc_");
            if (!TextUtils.isEmpty(use_uc) && use_uc.equals("true")) {
                mIsUseUC = true;
            } else {
                mIsUseUC = applicationInfo.metaData.getBoolean("xp_use_uc", false);
            }
            try {
                mUCAppId = applicationInfo.metaData.getInt("xp_uc_appid");
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
            mUCAppName = applicationInfo.metaData.getString("xp_uc_appname");
            mUCAppChannel = applicationInfo.metaData.getString("xp_uc_appchannel");
            // uc likewise needs both the app name and the app channel.
            if (TextUtils.isEmpty(mUCAppName) || TextUtils.isEmpty(mUCAppChannel)) {
                mIsUseUC = false;
            }
            SOLogUtil.d(TAG, "uc=" + (mIsUseUC ? "true" : "false"));
            String use_tuia = getChannelFromApk(context, "use_tuia_");
            if (!TextUtils.isEmpty(use_tuia) && use_tuia.equals("true")) {
                mIsUseTuia = true;
            } else {
                mIsUseTuia = applicationInfo.metaData.getBoolean("xp_use_tuia", false);
            }
            // tuia only needs the advert key, unlike the two strings that jrtt and uc each need.
            mTuiaAdvertKey = applicationInfo.metaData.getString("xp_tuia_advertkey");
            if (TextUtils.isEmpty(mTuiaAdvertKey)) {
                mIsUseTuia = false;
            }
            SOLogUtil.d(TAG, "tuia=" + (mIsUseTuia ? "true" : "false"));
            String sdk_type = getChannelFromApk(context, "sdk_type_");
            // Defaults to xp. Only a marker suffix of exactly yw or rw changes it; any other
            // suffix is ignored.
            mSdkType = XI_PU_SDK;
            if (!TextUtils.isEmpty(sdk_type)) {
                if (sdk_type.equals(YIN_WAN_SDK)) {
                    mSdkType = YIN_WAN_SDK;
                } else if (sdk_type.equals(REN_WAN_SDK)) {
                    mSdkType = REN_WAN_SDK;
                }
            }
            SOLogUtil.d(TAG, "SdkType=" + mSdkType);
            // The order is reversed here: the manifest value is read first, and a marker suffix of
            // true or false overrides it. Any other suffix keeps the manifest value.
            mIsUseSplash = applicationInfo.metaData.getBoolean("xp_use_splash");
            String use_splash = getChannelFromApk(context, "use_splash_");
            if (!TextUtils.isEmpty(use_splash)) {
                if (use_splash.equals("true")) {
                    mIsUseSplash = true;
                } else if (use_splash.equals("false")) {
                    mIsUseSplash = false;
                }
            }
            SOLogUtil.d(TAG, "splash=" + (mIsUseSplash ? "true" : "false"));
        } catch (Exception e) {
            e.printStackTrace();
            SOLogUtil.e(TAG, "配置清单读取 failed");
        }
    }

    @SuppressLint("NewApi")
    public static String getChannelFromApk(Context context, String channelKey) {
        String channel = "";
        String key = "META-INF/" + channelKey;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(context.getApplicationInfo().sourceDir);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();
                if (entryName.startsWith(key)) {
                    channel = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            channel = "";
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // replace removes every occurrence of the prefix; when nothing matched, channel is "" and
        // stays "".
        return channel.replace(key, "");
    }

    /**
     * Builds the device and app parameters sent with requests. If the device block throws, the
     * device keys after the failing one are missing. The trailing device_id, sdk, ip, oaid and
     * channel keys are still added.
     */
    public static HashMap<String, String> getCommonParams(Context context) {
        try {
            // The IP is fetched on a pool thread, so this call, and any made before the lookup
            // finishes, reports the getIP fallback. While mIp stays null, every call starts
            // another lookup.
            if(mIp== null){
                XiPuThreadManager.getInstance().getCachePoolThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        SODeviceUtils.getInstance();
                        mIp = SODeviceUtils.getIp3();
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
            SOLogUtil.e(TAG, "getCommonParams IPThread error: " + e.getMessage());
        }


        if (mCommonParams == null) {
            mCommonParams = new HashMap<>();
        } else {
            mCommonParams.clear();
        }
        try {
            if (mDeviceEntity == null) {
                // Acquired once and cached for the process; getOsVersionInfo, getKid and
                // getUniqueKid read this field and depend on it being set here.
                mDeviceEntity = SODeviceUtils.getInstance().acquireDeviceInfo(context);
            }
            mCommonParams.put("manufacturer", mDeviceEntity.getManufacturer());
            mCommonParams.put("model", mDeviceEntity.getModel());
            mCommonParams.put("serial", mDeviceEntity.getSerial());
            mCommonParams.put("mac_address", mDeviceEntity.getMacAddress());
            mCommonParams.put("imei", mDeviceEntity.getImei1());
            mCommonParams.put("imei2", mDeviceEntity.getImei2());
            mCommonParams.put("meid1", mDeviceEntity.getMeid1());
            mCommonParams.put("meid2", mDeviceEntity.getMeid2());
            mCommonParams.put("network", mDeviceEntity.getNetwork());
            // getOsVersionInfo is called twice, once for each array slot.
            mCommonParams.put("os_version_name", getOsVersionInfo()[0]);
            mCommonParams.put("os_version", getOsVersionInfo()[1]);
            mCommonParams.put("screen", mDeviceEntity.getScreen());
            mCommonParams.put("android_id", mDeviceEntity.getAndroidID());
            mCommonParams.put("phone", mDeviceEntity.getPhone());
            mCommonParams.put("app_version_code", mDeviceEntity.getVersionCode() + "");
            mCommonParams.put("app_version_name", mDeviceEntity.getVersionName());
            mCommonParams.put("package_name", mDeviceEntity.getPackageName());
            mCommonParams.put("location", mDeviceEntity.getLocation());
            mCommonParams.put("platform", getPlatform());
            mCommonParams.put("is_suit", (XiPuUtil.isVirtualMachine(context) ? "1" : "0"));
            // A non-empty oaid is preferred; otherwise the file-backed kid from getKid is sent.
            mCommonParams.put("kid", TextUtils.isEmpty(getOaid()) ? getKid(context) : getOaid());
        } catch (Exception e) {
            SOLogUtil.e(TAG, "getCommonParams() Exception: " + e.getMessage());
        }
        // device_id is added only when SPUtil holds one, so otherwise the key is absent rather
        // than empty.
        if (!TextUtils.isEmpty(SPUtil.getDeviceId())) {
            mCommonParams.put("device_id", SPUtil.getDeviceId());
        }
        mCommonParams.put("sdk_version", "v1");
        mCommonParams.put("sdk_code", "75");
        mCommonParams.put("ip", getIP());
        mCommonParams.put("oaid", getOaid());
        mCommonParams.put("channel", getChannel());
        SOLogUtil.d(TAG, "getCommonParams: " + mCommonParams.toString());
        return mCommonParams;
    }

    public static String getIP() {
        return TextUtils.isEmpty(mIp) ? "0.0.0.0" : mIp;
    }

    /**
     * Returns {name, code} of the OS. Either part is "" when its value is empty, and both are ""
     * when the device entity is not yet cached.
     */
    public static String[] getOsVersionInfo() {
        if (mDeviceEntity == null) {
            return new String[]{"", ""};
        }
        String osName = mDeviceEntity.getOSVersionName();
        String osVersion = mDeviceEntity.getOSVersionCode();
        String[] osVersionInfo = new String[]{"", ""};
        osVersionInfo[0] = TextUtils.isEmpty(osName) ? "" : osName;
        osVersionInfo[1] = TextUtils.isEmpty(osVersion) ? "" : osVersion;
        return osVersionInfo;
    }

    /**
     * Reads mDeviceEntity directly, so it expects getCommonParams to have cached the entity. The
     * first call writes the entity's kid to the sysgem/android_id file. Later calls return the
     * file's content when it is non-empty, so the first stored value keeps being returned even if
     * the entity's kid later differs.
     */
    public static String getKid(Context context) {
        String kid = mDeviceEntity.getKid();
        String kidFile = SOFileUtil.obtainFilePath(context, "sysgem", "android_id");
        if (!SOFileUtil.isFileExist(kidFile)) {
            try {
                SOFileUtil.writeFileSdcardFile(kidFile, kid, false);
            } catch (IOException e) {
                SOLogUtil.e(TAG, "kid写入错误");
            }
        } else {
            try {
                if (!TextUtils.isEmpty(SOFileUtil.readFileSdcardFile(kidFile))) {
                    kid = SOFileUtil.readFileSdcardFile(kidFile);
                }
            } catch (IOException e) {
                SOLogUtil.e(TAG, "kid读取错误");
            }
        }
        return kid;
    }

    /**
     * Looks for a stored id in order: the sysgem/android_id file written by getKid, then the
     * monkey file. If neither has one, it takes the cached entity's kid and writes it to the
     * monkey file only. A read or write failure is logged, and whatever was found so far, possibly
     * "", is returned.
     */
    public static String getUniqueKid(Activity activity) {
        String uniqueKid = "";
        String kidFile = SOFileUtil.obtainFilePath(activity, "sysgem", "android_id");
        String monkeyFile = SOFileUtil.obtainFilePath(activity, "android/data/com.valtavo.msdk", "monkey");
        try {
            if (SOFileUtil.isFileExist(kidFile) && !TextUtils.isEmpty(SOFileUtil.readFileSdcardFile(kidFile))) {
                uniqueKid = SOFileUtil.readFileSdcardFile(kidFile);
            } else if (SOFileUtil.isFileExist(monkeyFile) && !TextUtils.isEmpty(SOFileUtil.readFileSdcardFile(monkeyFile))) {
                uniqueKid = SOFileUtil.readFileSdcardFile(monkeyFile);
            }
            if (TextUtils.isEmpty(uniqueKid)) {
                uniqueKid = mDeviceEntity.getKid();
                SOFileUtil.writeFileSdcardFile(monkeyFile, uniqueKid, false);
            }
        } catch (IOException e) {
            SOLogUtil.e(TAG, "kid读写错误");
        }
        return uniqueKid;
    }

    /**
     * Reads xp_channel from the kwd_info preferences and caches it in mChannel, overwriting any
     * earlier value even with "".
     */
    public static String getChannel(Context context) {
        String channel;
        if (!SOCommonUtil.hasContext(context)) {
            return "";
        }
        SharedPreferences sp = context.getSharedPreferences("kwd_info", Context.MODE_PRIVATE);
        channel = sp.getString("xp_channel", "");
        mChannel = channel;
        return channel;
    }

    /**
     * Merges accounts saved as JSON under xp_account into the in-memory list, appending only those
     * whose openid is not already present; existing entries keep their order. Example: list A,B
     * and stored B,C give A,B,C. Any exception, such as malformed JSON or a null openid, is logged
     * and leaves the list unchanged, since nothing is appended until filtering finishes.
     */
    public static void getSpUserEntityList() {
        try {
            SOLogUtil.d(TAG, "getSpUserEntityList mUserModelList " + mUserModelList.size());
            String json = (String) SPUtil.getInstance().get("xp_account", "");
            if (!TextUtils.isEmpty(json)) {
                List<UserModel> userModelList = new ArrayList<>();
                userModelList.addAll(JSON.parseObject(json, new TypeReference<List<UserModel>>() {
                }));
                // 去掉已存在于当前列表中的账号
                Iterator<UserModel> userModelIterator = userModelList.iterator();
                while (userModelIterator.hasNext()) {
                    UserModel spUserModel = userModelIterator.next();
                    for (UserModel userModel : mUserModelList) {
                        if (spUserModel.getOpenid().equals(userModel.getOpenid())) {
                            userModelIterator.remove();
                        }
                    }
                }
                if (userModelList.size() > 0) {
                    mUserModelList.addAll(userModelList);
                }
            }
        } catch (Exception e) {
            SOLogUtil.d(TAG, "getSpUserEntityList() Exception: " + e.getMessage());
        }
    }

    /**
     * Moves the current user to the end of the list: the first entry with the same openid is
     * removed, then mUserModel is appended. Example: A,B,C with current user B gives A,C,B.
     * mUserModel must be set, since its openid is read for every compared entry.
     */
    public static void saveUserEntityList(Activity activity) {
        for (int i = 0; i < mUserModelList.size(); i++) {
            UserModel model = mUserModelList.get(i);
            if (model.getOpenid().equals(mUserModel.getOpenid())) {
                mUserModelList.remove(i);
                break;
            }
        }
        mUserModelList.add(mUserModel);
        persistUserList(activity);
    }

    /**
     * Writes the list to two stores. The sysgem/qq_acc.info file gets encrypted JSON behind the
     * log_msg:[v1] header that loadUserList parses. SPUtil gets plain JSON under xp_account. When
     * file access throws IOException, only the preference copy is written.
     */
    private static void persistUserList(Activity activity) {
        SOLogUtil.d(TAG, "persistUserList()");
        try {
            String accInfoFile = SOFileUtil.obtainFilePath(activity, "sysgem", "qq_acc.info");
            SOFileUtil.readFileSdcardFile(accInfoFile);
            String encryptUserList = SOFileUtil.encrypt(JSON.toJSONString(mUserModelList));
            SOFileUtil.writeFileSdcardFile(accInfoFile, "log_msg:[v1]" + encryptUserList, false);

            SPUtil.getInstance().put("xp_account", JSON.toJSONString(mUserModelList));
        } catch (IOException e) {
            SOLogUtil.e(TAG, "无读写权限,保存sp: " + mUserModelList.size());
            SPUtil.getInstance().put("xp_account", JSON.toJSONString(mUserModelList));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the account list from the encrypted file, merges in the preference copy through
     * getSpUserEntityList, and rewrites both stores in v1 form. A missing or empty file returns
     * early without consulting the preferences. An IOException falls back to them.
     */
    public static void loadUserList(Activity activity) {
        SOLogUtil.d(TAG, "loadUserList()");
        if (!SOCommonUtil.hasContext(activity)) {
            SOLogUtil.d(TAG, "loadUserList() activity is null");
            return;
        }
        try {
            String accInfoFile = SOFileUtil.obtainFilePath(activity, "sysgem", "qq_acc.info");
            String encryptUserList = "";
            if (SOFileUtil.isFileExist(accInfoFile)) {
                encryptUserList = SOFileUtil.readFileSdcardFile(accInfoFile);
            }
            if (TextUtils.isEmpty(encryptUserList)) {
                return;
            }
            // The version sits between the first [ and the first ]. Example: log_msg:[v1]XYZ gives
            // firstIndex 8, lastIndex 11, version v1 and a payload from index 12. Without a ], the
            // version stays "" and the payload starts at index 8, just past the 8 characters of
            // log_msg:.
            int firstIndex = encryptUserList.indexOf("[");
            int lastIndex = encryptUserList.indexOf("]");
            String version = "";
            if (lastIndex != -1) {
                version = encryptUserList.substring(firstIndex + 1, lastIndex);
            }
            if ("v1".equals(version) || "".equals(version)) {
                String descrypt = "";
                if ("".equals(version)) {
                    descrypt = SOFileUtil.decrypt(encryptUserList.substring(8));
                } else {
                    descrypt = SOFileUtil.decrypt(encryptUserList.substring(lastIndex + 1));
                }
                // Replaces the list reference instead of filling the existing instance.
                mUserModelList = JSON.parseArray(descrypt, UserModel.class);
                // Merging after parsing brings back accounts that exist only in preferences, such
                // as ones persisted while file access failed.
                getSpUserEntityList();
                String encryptUserModel = SOFileUtil.encrypt(JSON.toJSONString(mUserModelList));
                SOFileUtil.writeFileSdcardFile(accInfoFile, "log_msg:[v1]" + encryptUserModel, false);

                SPUtil.getInstance().put("xp_account", JSON.toJSONString(mUserModelList));
                SOLogUtil.d(TAG, "loadUserList() UserModelList size: " + mUserModelList.size());
            } else {
                // Any other version is treated as unreadable: the file is deleted and the
                // in-memory list is left as it was.
                SOFileUtil.deleteFile(accInfoFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
            SOLogUtil.e(TAG, "loadUserList() 无读写权限,读取sp");
            getSpUserEntityList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Requests the configuration only while none is cached, so once setConfigModel has stored one,
     * later calls do nothing.
     */
    public static void obtainConfig(Activity activity, Handler handler) {
        if (mConfigModel == null) {
            NetworkUtil.getInstance().obtainConfig(activity, handler);
        }
    }

    /**
     * Returns "" when no user model is set.
     */
    public static String getAccessToken() {
        return mUserModel != null ? mUserModel.getAccessToken() : "";
    }

    public static String getPlatform() {
        return "android";
    }
}
