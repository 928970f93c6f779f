/*
 * Reads GDT settings from the app manifest meta-data and reports app events through the GDTAction
 * library. The registration report also sends device and user identifiers to the SDK's own server
 * through NetworkUtil.reportGDT. The purchase report is gated by the remote config and by a
 * per-order flag. The class is a stateless singleton.
 */
package com.valtavo.msdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.qq.gdt.action.GDTAction;
import com.startobj.util.log.SOLogUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class GDTUtils {
    private static final String TAG = GDTUtils.class.getName();

    private static GDTUtils instance = null;

    public static GDTUtils getInstance() {
        if (null == instance) {
            synchronized (GDTUtils.class) {
                if (null == instance) {
                    instance = new GDTUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 激活事件配置ID
     */
    public String getUserActionSetID(Context context) {
        String gdt_useractionsetid = "";
        try {
            // A missing meta-data key makes get() return null, and the toString() call on it then
            // throws a NullPointerException. That exception is caught and logged, and "" is
            // returned. A numeric manifest value is converted to its decimal text.
            gdt_useractionsetid = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get("xp_gdt_useractionsetid").toString();
        } catch (Exception e) {
            SOLogUtil.e(TAG, "getUserActionSetID() Exception: " + e.getMessage());
        }
        // An empty result is only logged, and "" is still handed back to the caller.
        if (TextUtils.isEmpty(gdt_useractionsetid)) {
            SOLogUtil.e(TAG, "getUserActionSetID() is null");
        }
        return gdt_useractionsetid;
    }

    /**
     * 互联应用密钥
     */
    public String getAppSecretKey(Context context) {
        String gdt_appsecretkey = "";
        try {
            // Uses the same manifest lookup and fallback to "" as getUserActionSetID, under the
            // secret-key meta-data name.
            gdt_appsecretkey = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get("xp_gdt_appsecretkey").toString();
        } catch (Exception e) {
            SOLogUtil.e(TAG, "getAppSecretKey() Exception: " + e.getMessage());
        }
        if (TextUtils.isEmpty(gdt_appsecretkey)) {
            SOLogUtil.e(TAG, "getAppSecretKey() is null");
        }
        return gdt_appsecretkey;
    }

    /**
     * 广点通App激活事件上报
     */
    public void gdtRegister(Context context) {
        // START_APP is logged before REGISTER. After that, the same registration is reported to
        // the SDK server.
        GDTAction.logAction("START_APP");
        GDTAction.logAction("REGISTER");
        HashMap<String, String> map = new HashMap<>();
        map.put("app_id", ParamUtil.getAppID());
        map.put("channel", ParamUtil.getChannel());
        // ParamUtil.getUserModel() must already be set, because its openid is read without a null
        // check.
        map.put("open_id", ParamUtil.getUserModel().getOpenid());
        map.put("imei", ParamUtil.getCommonParams(context).get("imei"));
        map.put("androidid", ParamUtil.getCommonParams(context).get("android_id"));
        map.put("oaid", ParamUtil.getOaid());
        // The report goes through XiPuUtil.mActivity rather than the context parameter.
        NetworkUtil.getInstance().reportGDT(XiPuUtil.mActivity, map);
        SOLogUtil.d(TAG, "GDT REGISTER & START_APP");
    }

    /**
     * 广点通YSDK付费事件上报
     */
    public void gdtPayInfo(String isYsdkReport, String ysdkReportAmount) {
        SOLogUtil.d(TAG, "gdtPayInfo() is_ysdk_report: " + isYsdkReport + "; ysdk_report_amount: " + ysdkReportAmount);
        // Purchases are reported only when the config exists, its ysdk_report flag is on, and the
        // order's flag is exactly "1". Calling "1".equals also copes with a null flag.
        if (ParamUtil.getConfigModel() != null && ParamUtil.getConfigModel().isYsdk_report()) {
            if ("1".equals(isYsdkReport)) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    // The amount is put in the JSON as the unchanged string, with no unit
                    // conversion.
                    jsonObject.put("value", ysdkReportAmount);
                    GDTAction.logAction("PURCHASE", jsonObject);
                    SOLogUtil.d(TAG, "GDT PURCHASE " + ysdkReportAmount);
                } catch (Exception e) {
                    e.printStackTrace();
                    SOLogUtil.d(TAG, "GDT PURCHASE Exception: " + e.getMessage());
                }
            }
        }
    }
}
