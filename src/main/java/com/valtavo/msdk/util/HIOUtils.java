/*
 * Sends activation, login and payment reports as HTTP GETs to three XiPuConfigInfo URLs, but only
 * while the remote config enables hio reporting. Each report starts from
 * ParamUtil.getCommonParams(XiPuUtil.mActivity). It copies four of those values under second key
 * names and adds fields specific to the call. Requests are asynchronous, and their callbacks only
 * log, so the callers learn nothing about the outcome.
 */
package com.valtavo.msdk.util;

import com.startobj.util.http.SOCallBack;
import com.startobj.util.http.SOHttpConnection;
import com.startobj.util.http.SORequestParams;
import com.startobj.util.log.SOLogUtil;
import com.valtavo.msdk.config.XiPuConfigInfo;

import java.util.HashMap;

public class HIOUtils {
    private static final String TAG = HIOUtils.class.getName();

    private static HIOUtils instance = null;

    public static HIOUtils getInstance() {
        if (null == instance) {
            synchronized (HIOUtils.class) {
                if (null == instance) {
                    instance = new HIOUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Activation carries no access token, so it can be sent before a user has logged in.
     */
    public void hioActivate() {
        if (ParamUtil.getConfigModel() != null && ParamUtil.getConfigModel().isHio_report()) {
            HashMap<String, String> params = ParamUtil.getCommonParams(XiPuUtil.mActivity);
            params.put("app_id", ParamUtil.getAppID());
            // These lines duplicate common values under other keys: brand from manufacturer,
            // client_app_version from app_version_code, net from network, and version from
            // os_version. If a source key is absent, HashMap stores null under the new key.
            params.put("brand", params.get("manufacturer"));
            params.put("client_app_version", params.get("app_version_code"));
            params.put("net", params.get("network"));
            params.put("version", params.get("os_version"));
            SORequestParams requestParams = new SORequestParams(XiPuConfigInfo.REPORT_HIO_ACTIVATE_URL, params);
            // The call returns at once. The outcome arrives later through the callback.
            SOHttpConnection.get(XiPuUtil.mActivity, requestParams, new SOCallBack.SOCommonCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    SOLogUtil.d(TAG, "hioActivate() onSuccess");
                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onHttpError(Throwable error, boolean isOnCallback) {
                    SOLogUtil.e(TAG, "hioActivate() onHttpError() " + error.getMessage());
                }

                @Override
                public void onCodeError(SOCallBack.CodeErrorException error) {
                    SOLogUtil.e(TAG, "hioActivate() onCodeError() " + error.getMessage());
                }
            });
        }
    }

    /**
     * Same as hioActivate, with the current ParamUtil access token added.
     */
    public void hioLogin() {
        if (ParamUtil.getConfigModel() != null && ParamUtil.getConfigModel().isHio_report()) {
            HashMap<String, String> params = ParamUtil.getCommonParams(XiPuUtil.mActivity);
            params.put("app_id", ParamUtil.getAppID());
            params.put("access_token", ParamUtil.getAccessToken());
            params.put("brand", params.get("manufacturer"));
            params.put("client_app_version", params.get("app_version_code"));
            params.put("net", params.get("network"));
            params.put("version", params.get("os_version"));
            SORequestParams requestParams = new SORequestParams(XiPuConfigInfo.REPORT_HIO_LOGIN_URL, params);
            SOHttpConnection.get(XiPuUtil.mActivity, requestParams, new SOCallBack.SOCommonCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    SOLogUtil.d(TAG, "hioLogin() onSuccess");
                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onHttpError(Throwable error, boolean isOnCallback) {
                    SOLogUtil.e(TAG, "hioLogin() onHttpError() " + error.getMessage());
                }

                @Override
                public void onCodeError(SOCallBack.CodeErrorException error) {
                    SOLogUtil.e(TAG, "hioLogin() onCodeError() " + error.getMessage());
                }
            });
        }
    }

    /**
     * The amount is in hundredths of the currency unit and is sent as a decimal string.
     */
    public void hioPay(String orderNo, int amount) {
        if (ParamUtil.getConfigModel() != null && ParamUtil.getConfigModel().isHio_report()) {
            HashMap<String, String> params = ParamUtil.getCommonParams(XiPuUtil.mActivity);
            params.put("app_id", ParamUtil.getAppID());
            params.put("access_token", ParamUtil.getAccessToken());
            params.put("brand", params.get("manufacturer"));
            params.put("client_app_version", params.get("app_version_code"));
            params.put("net", params.get("network"));
            params.put("version", params.get("os_version"));
            params.put("order_no", orderNo);
            // Dividing by 100.0 gives a double, so 1999 becomes "19.99", 5 becomes "0.05" and 100
            // becomes "1.0".
            params.put("pay_amount", "" + amount / 100.0);
            SORequestParams requestParams = new SORequestParams(XiPuConfigInfo.REPORT_HIO_PAY_URL, params);
            SOHttpConnection.get(XiPuUtil.mActivity, requestParams, new SOCallBack.SOCommonCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    SOLogUtil.d(TAG, "hioPay() onSuccess");
                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onHttpError(Throwable error, boolean isOnCallback) {
                    SOLogUtil.e(TAG, "hioPay() onHttpError() " + error.getMessage());
                }

                @Override
                public void onCodeError(SOCallBack.CodeErrorException error) {
                    SOLogUtil.e(TAG, "hioPay() onCodeError() " + error.getMessage());
                }
            });
        }
    }
}
