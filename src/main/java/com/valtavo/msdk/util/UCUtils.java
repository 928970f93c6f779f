/*
 * Gates each event on ParamUtil.isUseUC and, when that is on, only writes a debug log. The tag is
 * this class's name. Role methods read role_id, role_name or role_level from the RequestModel's
 * params. The payment method logs the order number, report flag and amount as passed.
 * AttributionReportsTest matches these exact messages, so changing their wording breaks it.
 */
package com.valtavo.msdk.util;

import com.startobj.util.log.SOLogUtil;
import com.valtavo.msdk.model.RequestModel;

/**
 * UC 事件上报: 未接入 UC SDK, 开启 UC 时只记录事件
 */
public class UCUtils {

    /**
     * AttributionReportsTest reads logs under this same tag.
     */
    private static final String TAG = UCUtils.class.getName();

    private static UCUtils mInstance;

    public static UCUtils getInstance() {
        if (mInstance == null) {
            synchronized (UCUtils.class) {
                if (mInstance == null) {
                    mInstance = new UCUtils();
                }
            }
        }
        return mInstance;
    }

    /**
     * 激活
     */
    public void ucActivate() {
        if (ParamUtil.isUseUC()) {
            SOLogUtil.d(TAG, "ucActivate() appid: " + ParamUtil.getUCAppId() + ", appname: " + ParamUtil.getUCAppName()
                    + ", channel: " + ParamUtil.getUCAppChannel());
        }
    }

    /**
     * 注册
     */
    public void ucRegister() {
        if (ParamUtil.isUseUC()) {
            SOLogUtil.d(TAG, "ucRegister()");
        }
    }

    /**
     * 创建角色
     */
    public void ucCreateRole(RequestModel model) {
        if (ParamUtil.isUseUC()) {
            // A key missing from params prints as null, since HashMap.get returns null and string
            // concatenation writes it out.
            SOLogUtil.d(TAG, "ucCreateRole() role_id: " + model.getParams().get("role_id")
                    + ", role_name: " + model.getParams().get("role_name"));
        }
    }

    /**
     * 角色登录
     */
    public void ucLoginRole(RequestModel model) {
        if (ParamUtil.isUseUC()) {
            SOLogUtil.d(TAG, "ucLoginRole() role_id: " + model.getParams().get("role_id")
                    + ", role_name: " + model.getParams().get("role_name"));
        }
    }

    /**
     * 角色升级
     */
    public void ucUpgradeRole(RequestModel model) {
        if (ParamUtil.isUseUC()) {
            SOLogUtil.d(TAG, "ucUpgradeRole() role_id: " + model.getParams().get("role_id")
                    + ", role_level: " + model.getParams().get("role_level"));
        }
    }

    /**
     * 支付
     */
    public void ucPayInfo(String outTradeNo, boolean isReport, int amount) {
        if (ParamUtil.isUseUC()) {
            // The amount is logged unchanged. The test expects 1288 here for a 12.88 order, so
            // callers pass hundredths.
            SOLogUtil.d(TAG, "ucPayInfo() out_trade_no: " + outTradeNo + ", is_report: " + isReport + ", amount: " + amount);
        }
    }

    /**
     * 退出
     */
    public void ucExitApp() {
        if (ParamUtil.isUseUC()) {
            SOLogUtil.d(TAG, "ucExitApp()");
        }
    }
}
