/*
 * Wraps the ByteDance AppLog SDK. It initializes the SDK and forwards role creation, role login,
 * level-up, registration and purchase events through GameReportHelper. Every method does nothing
 * unless ParamUtil.isUseJrtt() is true. Registration and purchase also post a map of app, channel,
 * user and jrtt identifiers to a report endpoint through NetworkUtil.reportJrtt.
 */
package com.valtavo.msdk.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.startobj.util.log.SOLogUtil;
import com.valtavo.msdk.model.RequestModel;

import java.util.HashMap;

public class JRTTUtils {
    private static final String TAG = JRTTUtils.class.getName();

    private static JRTTUtils instance = null;

    public static JRTTUtils getInstance() {
        if (null == instance) {
            synchronized (JRTTUtils.class) {
                if (null == instance) {
                    instance = new JRTTUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 穿山甲设备激活
     */
    public void initRangersAppLog(Context context) {
        if (ParamUtil.isUseJrtt()) {
            SOLogUtil.d(TAG, "initRangersAppLog()");
            try {
                // The numeric aid is turned into a string, because InitConfig takes the aid as
                // text.
                InitConfig initConfig = new InitConfig(ParamUtil.getJrttAid() + "", ParamUtil.getJrttChannel());
                initConfig.setUriConfig(0);
                // Forwards AppLog's messages to logcat under tag "JJTT" and drops the throwable.
                initConfig.setLogger(new ILogger() {
                    @Override
                    public void log(String s, Throwable throwable) {
                        Log.d("JJTT", s);
                    }
                });
                initConfig.setEnablePlay(true);
                AppLog.init(context, initConfig);
                SOLogUtil.d(TAG, "initRangersAppLog() success");
            } catch (Exception e) {
                e.printStackTrace();
                SOLogUtil.e(TAG, "initRangersAppLog() Exception: " + e.getMessage());
            }
        }
    }

    /**
     * 穿山甲创建角色事件上报
     */
    public void jrttCreateRole(RequestModel model) {
        if (ParamUtil.isUseJrtt()) {
            // If the request has no role_name, null is passed to the event.
            GameReportHelper.onEventCreateGameRole(model.getParams().get("role_name"));
            SOLogUtil.d(TAG, "jrttCreateRole() success");
        }
    }

    /**
     * 穿山甲角色登录事件上报
     */
    public void jrttLoginRole(RequestModel model) {
        if (ParamUtil.isUseJrtt()) {
            GameReportHelper.onEventLogin(model.getParams().get("role_name"), true);
            SOLogUtil.d(TAG, "jrttLoginRole() success");
        }
    }

    /**
     * 穿山甲角色等级提升事件
     */
    public void jrttUpgradeRole(RequestModel model) {
        if (ParamUtil.isUseJrtt()) {
            // role_level must be a decimal integer string. A missing or non-numeric value makes
            // parseInt throw NumberFormatException out of this method.
            GameReportHelper.onEventUpdateLevel(Integer.parseInt(model.getParams().get("role_level")));
            SOLogUtil.d(TAG, "jrttUpgradeRole() success");
        }
    }

    /**
     * 穿山甲App注册(激活)事件上报
     */
    public void jrttRegister(Context context) {
        // Reports only for a new user whose report flag is set. The user model must be non-null,
        // because it is read without a check.
        if (ParamUtil.isUseJrtt() && ParamUtil.getUserModel().is_newuser() && ParamUtil.getUserModel().is_report()) {
            SOLogUtil.d(TAG, "jrttRegister()");
            GameReportHelper.onEventRegister("xipu", true);
            HashMap<String, String> map = new HashMap<>();
            map.put("app_id", ParamUtil.getAppID());
            map.put("channel", ParamUtil.getChannel());
            map.put("open_id", ParamUtil.getUserModel().getOpenid());
            map.put("imei", ParamUtil.getCommonParams(context).get("imei"));
            map.put("jrtt_appname", ParamUtil.getJrttAppName());
            map.put("jrtt_channel", ParamUtil.getJrttChannel());
            map.put("jrtt_aid", ParamUtil.getJrttAid() + "");
            // The server copy carries the jrtt app name, channel and aid, so the server can match
            // it to the AppLog registration.
            NetworkUtil.getInstance().reportJrtt(XiPuUtil.mActivity, map, "http://report.example/jrtt/jrtt_register_log.php");
        }
    }

    /**
     * 穿山甲广告订单数据上报
     */
    public void jrttPayInfo(Activity activity, String outTradeNo, boolean isReport, int reportAmount) {
        // The log line is written before the gate, so it appears even when jrtt is disabled.
        SOLogUtil.d(TAG, "jrttPayInfo() is_report: " + isReport + ";report_amount: " + reportAmount);
        if (ParamUtil.isUseJrtt()) {
            if (isReport) {
                SOLogUtil.d(TAG, "jrtt pay");
                // reportAmount is in hundredths, and int division truncates it: 1999 becomes 19,
                // and 99 becomes 0.
                GameReportHelper.onEventPurchase("type", "钻石", "1", 1, "xipu", "人民币", true, reportAmount / 100);
                HashMap<String, String> map = new HashMap<>();
                map.put("app_id", ParamUtil.getAppID());
                map.put("channel", ParamUtil.getChannel());
                map.put("open_id", ParamUtil.getUserModel().getOpenid());
                map.put("imei", ParamUtil.getCommonParams(activity).get("imei"));
                map.put("jrtt_appname", ParamUtil.getJrttAppName());
                map.put("jrtt_channel", ParamUtil.getJrttChannel());
                map.put("jrtt_aid", ParamUtil.getJrttAid() + "");
                // Same fields as the registration report, plus the order number, so the server can
                // tie the purchase to an order.
                map.put("out_trade_no", outTradeNo);
                NetworkUtil.getInstance().reportJrtt(activity, map, "http://report.example/jrtt/jrtt_trade_log.php");
            }
        }
    }
}
