/*
 * Wraps the TurboAgent reporting SDK behind a lazily created singleton. The app id, app name and
 * channel come from three manifest meta-data keys. initKSConfig builds and initializes the agent
 * once, and each event method forwards to TurboAgent only when canReport finds all three values
 * non-empty. initKSConfig must run first because it stores the Context that canReport reads. Until
 * then the context field is null, every lookup throws and returns the empty string, and every
 * event is skipped.
 */
package com.valtavo.msdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.kwai.monitor.log.OAIDProxy;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;
import com.startobj.util.log.SOLogUtil;

public class KSUtils {

    private static final String TAG = KSUtils.class.getName();

    private static KSUtils instance;

    /**
     * Double-checked creation: the outer null test avoids locking once the instance exists, and
     * the inner test under the class lock stops two racing threads from each constructing one.
     */
    public static KSUtils getInstance() {
        if (instance == null) {
            synchronized (KSUtils.class) {
                if (instance == null) {
                    instance = new KSUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 快手接入
     * 参数从游戏包的 meta-data 读取：
     * appID：xp_ks_appid
     * appName：xp_ks_appname
     * 渠道：xp_ks_channel
     */

    public String getKSAppid(Context context) {
        // Reads the manifest meta-data on every call, with no caching. A missing key makes get()
        // return null, and the resulting exception is caught like a missing package, so the method
        // returns the empty string.
        String xp_ks_appid = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            xp_ks_appid = appInfo.metaData.get("xp_ks_appid").toString();
        } catch (Exception e) {
            e.printStackTrace();
            SOLogUtil.d(TAG, "未配置 xp_ks_appid");
        }
        if (TextUtils.isEmpty(xp_ks_appid)) {
            SOLogUtil.d(TAG, "ks id NULL");
        }
        return xp_ks_appid;
    }

    /**
     * Same lookup as getKSAppid for the name key, except that a lookup failure is logged at error
     * level.
     */
    public String getKSAppName(Context context) {
        String xp_ks_appname = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            xp_ks_appname = appInfo.metaData.get("xp_ks_appname").toString();
        } catch (Exception e) {
            e.printStackTrace();
            SOLogUtil.e(TAG, "未配置 xp_ks_appname");
        }
        if (TextUtils.isEmpty(xp_ks_appname)) {
            SOLogUtil.d(TAG, "ks name NULL");
        }
        return xp_ks_appname;
    }

    /**
     * Same lookup for the channel key; the empty string comes back whenever the key is missing or
     * the lookup throws.
     */
    public String getKSChannel(Context context) {
        String xp_ks_channel = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            xp_ks_channel = appInfo.metaData.get("xp_ks_channel").toString();
        } catch (Exception e) {
            e.printStackTrace();
            SOLogUtil.e(TAG, "未配置 xp_ks_channel");
        }
        if (TextUtils.isEmpty(xp_ks_channel)) {
            SOLogUtil.d(TAG, "ks channel NULL");
        }
        return xp_ks_channel;
    }

    /**
     * Set only after TurboAgent.init returns, so an exception while building or initializing
     * leaves it false and a later initKSConfig call tries again.
     */
    private boolean isInit = false;
    /**
     * Written by initKSConfig and read by canReport before every event; it stays null until
     * initKSConfig runs.
     */
    private Context context;

    public void initKSConfig(Context context) {
        // The context is stored before the canReport check because canReport reads this field
        // rather than the parameter.
        this.context = context;
        if (canReport()) {
            try {
                if (!isInit) {
                    TurboConfig turboConfig = TurboConfig.TurboConfigBuilder
                            .create(context)
                            .setAppId(getKSAppid(context))
                            .setAppName(getKSAppName(context))
                            .setAppChannel(getKSChannel(context))
                            .setEnableDebug(true)
                            .setOAIDProxy(new OAIDProxy() {
                                @Override
                                public String getOAID() {
                                    // The OAID is fetched through the proxy each time the agent
                                    // asks for it, not copied at build time, so a value ParamUtil
                                    // obtains after init is still seen.
                                    return ParamUtil.getOaid();
                                }
                            }).build();
                    TurboAgent.init(turboConfig);
                    isInit = true;
                    SOLogUtil.d(TAG, "initKSConfig() success");
                }
            } catch (Exception e) {
                e.printStackTrace();
                SOLogUtil.e(TAG, "initKSConfig() Exception: " + e.getMessage());
            }
        }
    }

    /**
     * Reports an app activation followed by a registration; both are skipped together when any of
     * the three parameters is empty.
     */
    public void onRegister() {
        if (canReport()) {
            TurboAgent.onAppActive();
            TurboAgent.onRegister();
            SOLogUtil.d(TAG, "ks onRegister() && onAppActive()");
        }
    }

    public void onPay(boolean isReport, double amount) {
        if (canReport()) {
            // Payments without the report flag are not reported. The amount comes in fen and is reported in yuan.
            if (isReport) {
                // Example: a report_amount of 600 arrives as 600.0 and is sent as 6.0.
                TurboAgent.onPay(amount / 100);
                SOLogUtil.d(TAG, "ks onPay() success");
            }
        }
    }

    public void onGameCreateRole(String role_name) {
        if (canReport()) {
            // A null or empty role name is replaced by the literal placeholder, so the agent never
            // receives an empty name.
            if (TextUtils.isEmpty(role_name)) {
                role_name = "role_name";
            }
            TurboAgent.onGameCreateRole(role_name);
            SOLogUtil.d(TAG, "ks onGameCreateRole() success " + role_name);
        }
    }

    public void onGameUpgradeRole(int role_level) {
        if (canReport()) {
            TurboAgent.onGameUpgradeRole(role_level);
            SOLogUtil.d(TAG, "ks onGameUpgradeRole() success " + role_level);
        }
    }

    public void onNextDayStay() {
        if (canReport()) {
            TurboAgent.onNextDayStay();
            SOLogUtil.d(TAG, "ks onNextDayStay() success");
        }
    }

    /**
     * Re-reads the meta-data through the package manager on each call, up to three lookups per
     * event, stopping at the first empty value; it returns true only when all three are non-empty
     * and logs an error otherwise.
     */
    private boolean canReport() {
        if (!TextUtils.isEmpty(getKSAppid(context)) && !TextUtils.isEmpty(getKSAppName(context)) && !TextUtils.isEmpty(getKSChannel(context))) {
            return true;
        }
        SOLogUtil.e(TAG, "canReport() KS参数有空，无法正常上报");
        return false;
    }

    /**
     * Page pause and resume are forwarded per Activity and gated by the same parameter check as
     * the events above.
     */
    public void onPause(Activity activity) {
        if (canReport()) {
            TurboAgent.onPagePause(activity);
        }
    }

    public void onResume(Activity activity) {
        if (canReport()) {
            TurboAgent.onPageResume(activity);
        }
    }
}
