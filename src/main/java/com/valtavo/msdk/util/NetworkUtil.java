/*
 * Groups the SDK's HTTP calls to its own backend and to ad-reporting endpoints, each sent with
 * SOHttpConnection.get and handled by an anonymous callback. Results return in several ways: as
 * numbered Handler messages (config and upgrade checks), through the global XiPuUtil callback
 * (payment query), by launching BrowserActivity (order creation), or through a caller-supplied
 * XiPuRandomAccountCallback. Backend replies are unpacked by SOJsonMapper.fromJson into an array
 * whose second element holds the JSON payload. Several calls share the DialogUtil progress dialog,
 * showing it before the request and dismissing it in onFinished. A paid order fans out to every
 * ad-report helper, and getHttpBitmap is a separate blocking download.
 */
package com.valtavo.msdk.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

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
import com.valtavo.msdk.callback.XiPuRandomAccountCallback;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.custom.json.XPJSONObject;
import com.valtavo.msdk.model.ConfigModel;
import com.valtavo.msdk.model.UpgradeModel;
import com.valtavo.msdk.ui.BrowserActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class NetworkUtil {

    private static final String TAG = NetworkUtil.class.getName();

    private static NetworkUtil instance;

    /**
     * Same double-checked lazy creation as the other utility singletons: the lock is taken only
     * while the instance is still null.
     */
    public static NetworkUtil getInstance() {

        if (instance == null) {

            synchronized (NetworkUtil.class) {
                if (instance == null) {
                    instance = new NetworkUtil();
                }
            }
        }

        return instance;
    }

    /**
     * Fetches the app config and stores it through ParamUtil.setConfigModel, which later calls
     * such as makePayOrder read for the pay URL. The handler is told with 4005 from onFinished,
     * not from onSuccess or the error callbacks, so the caller is not tied to the request
     * succeeding.
     */
    public void obtainConfig(final Activity activity, final Handler handler) {

        HashMap<String, String> paramsMap = ParamUtil.getCommonParams(activity);

        paramsMap.put("app_id", ParamUtil.getAppID());

        SOHttpConnection.get(activity, new SORequestParams(XiPuConfigInfo.APPCONFIG_URL, paramsMap), new SOCallBack.SOCommonCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    SOLogUtil.d(TAG, "obtainConfig() onSuccess: " + result);
                    // fromJson yields an array whose index 1 is the payload; an empty array
                    // returns without storing any config.
                    String[] temp = SOJsonMapper.fromJson(result);

                    if (temp.length == 0) {
                        return;
                    }
                    // The parsed model is stored before the null check, so whatever parseObject
                    // returns replaces the stored config.
                    ConfigModel configModel = JSON.parseObject(temp[1], ConfigModel.class);
                    ParamUtil.setConfigModel(configModel);
                    if (configModel != null) {
                        // HIO activation happens only when the fetched config enables it, and it
                        // runs after the model is stored, since hioActivate reads the stored model.
                        if (configModel.isHio_report()) {
                            HIOUtils.getInstance().hioActivate();
                        }
                    }
                    SOLogUtil.d(TAG, String.valueOf(configModel));
                } catch (Exception e) {
                    // Any exception here, including one thrown inside hioActivate, is logged and
                    // shown to the user as a toast.
                    SOLogUtil.e(TAG, e.getMessage());
                    SOToastUtil.showShort("获取Config失败:"+e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onHttpError(Throwable ex, boolean isOnCallback) {
                SOLogUtil.e(TAG, ex.getMessage());
                SOToastUtil.showShort("获取ConfigHttpError:"+ex.getMessage());
            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException ex) {
                SOLogUtil.e(TAG, ex.getMessage());
                SOToastUtil.showShort("获取ConfigCodeError:"+ex.getMessage());
            }

            @Override
            public void onFinished() {
                if (null != handler) {
                    // A null handler is skipped, so callers that pass none get no completion
                    // signal.
                    handler.sendEmptyMessage(4005);
                }
            }
        });
    }

    /**
     * 检测升级
     *
     * @param activity
     * @param handler
     */
    public void upgrade(final Activity activity,
                        final Handler handler) {

        // Same common parameters plus app_id as obtainConfig, sent to the upgrade endpoint.
        HashMap<String, String> paramsMap = ParamUtil.getCommonParams(activity);

        paramsMap.put("app_id", ParamUtil.getAppID());

        SOHttpConnection.get(activity, new SORequestParams(XiPuConfigInfo.UPGRADE_URL, paramsMap), new SOCallBack.SOCommonCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // An empty mapper result returns without any handler message, since onFinished
                    // below sends nothing.
                    String[] temp = SOJsonMapper.fromJson(result);
                    if (temp.length == 0) {
                        return;
                    }

                    XPJSONObject jsonObject = new XPJSONObject(temp[1]);

                    // Each field is read with getStringDef; only downloadUrl decides the outcome,
                    // and title and description are just carried in the model.
                    String title = jsonObject.getStringDef("title");

                    String description = jsonObject.getStringDef("description");

                    String downloadUrl = jsonObject.getStringDef("downloadUrl");

                    UpgradeModel upgradeModel = new UpgradeModel(title, description, downloadUrl);

                    // No download URL means no upgrade and the handler gets 4003. Otherwise a 4001
                    // message carries the UpgradeModel in message.obj for the receiver to cast.
                    if (TextUtils.isEmpty(upgradeModel.getDownloadUrl())) {
                        if (null != handler) {
                            handler.sendEmptyMessage(4003);
                        }
                    } else {

                        Message message = new Message();
                        message.obj = upgradeModel;
                        message.what = 4001;
                        if (null != handler) {
                            handler.sendMessage(message);
                        }
                    }
                } catch (Exception e) {
                    // A parse failure maps to 4002, the same code the HTTP and code-error
                    // callbacks send, so the receiver cannot tell the three apart.
                    Log.e(XiPuUtil.TAG, e.getMessage());
                    if (null != handler) {
                        handler.sendEmptyMessage(4002);
                    }
                }
            }

            @Override
            public void onHttpError(Throwable ex, boolean isOnCallback) {
                SOLogUtil.e(TAG, "upgrade() onHttpError: " + ex.getMessage());
                if (null != handler) {
                    handler.sendEmptyMessage(4002);
                }
            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException ex) {
                SOLogUtil.e(TAG, "upgrade() onCodeError: " + ex.getMessage());
                if (null != handler) {
                    handler.sendEmptyMessage(4002);
                }
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 生成支付订单
     *
     * @param activity
     * @param paramsMap
     */
    public void makePayOrder(final Activity activity,
                             final HashMap<String, String> paramsMap) {

        SOLogUtil.d(TAG, "makePayOrder()");

        // The progress dialog opened here is closed in onFinished, whatever the response.
        DialogUtil.getInstance().showProgressDialog(activity, false, 0);

        SOHttpConnection.get(activity, new SORequestParams(XiPuConfigInfo.MAKE_ORDER_URL, paramsMap), new SOCallBack.SOCommonCallBack<String>() {
            @Override
            public void onSuccess(String result) {

                try {
                    String[] temp = SOJsonMapper.fromJson(result);
                    if (temp.length == 0) {
                        return;
                    }

                    // A blank payload or the literal text null ends silently: no browser is opened
                    // and no error is shown.
                    if (TextUtils.isEmpty(temp[1]) || "null".equals(temp[1])) {
                        return;
                    }

                    XPJSONObject jsonObject = new XPJSONObject(temp[1]);

                    // A response without out_trade_no is ignored. With it, BrowserActivity
                    // receives the order number, the caller's parameter map and the pay URL from
                    // the stored config, and the url extra is left out when no config has been
                    // fetched.
                    if (jsonObject.has("out_trade_no")) {
                        String out_trade_no = jsonObject.getString("out_trade_no");

                        Intent intent = new Intent(activity, BrowserActivity.class);
                        intent.putExtra("out_trade_no", out_trade_no);
                        if (ParamUtil.getConfigModel() != null) {
                            intent.putExtra("url", ParamUtil.getConfigModel().getPay_url());
                        }
                        intent.putExtra("paramsMap", paramsMap);
                        activity.startActivity(intent);
                    }
                } catch (Exception e) {
                    SOLogUtil.e(TAG, "makePayOrder() Exception : " + e.getMessage());
                    // Only exceptions that carry a message are shown as a toast; the rest are only
                    // logged.
                    if (!TextUtils.isEmpty(e.getMessage())) {
                        SOToastUtil.showShort(e.getMessage());
                    }
                }
            }

            @Override
            public void onHttpError(Throwable ex, boolean isOnCallback) {
                SOLogUtil.e(TAG, "makePayOrder() onHttpError() : " + ex.getMessage());
                // The toast joins the localized server-error text with the exception message in
                // parentheses, for example "<server error>(timeout)".
                SOToastUtil.showShort(SOCommonUtil.S(activity, "xp_tip_server_error") + "(" + ex.getMessage() + ")");
            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException ex) {
                SOLogUtil.e(TAG, "makePayOrder() onCodeError() : " + ex.getMessage());
                SOToastUtil.showShort(SOCommonUtil.S(activity, "xp_tip_server_error") + "(" + ex.getMessage() + ")");
            }

            @Override
            public void onFinished() {
                SOLogUtil.d(TAG, "makePayOrder() onFinished()");
                DialogUtil.getInstance().dismissProgressDialog();
            }
        });
    }

    /**
     * 查询支付结果
     *
     * @param out_trade_no
     */
    public void queryPayOrder(final String out_trade_no) {

        SOLogUtil.d(TAG, "queryPayOrder");

        // The dialog and the request both use the global XiPuUtil.mActivity, so an activity must
        // be stored there before this runs.
        DialogUtil.getInstance().showProgressDialog(XiPuUtil.mActivity, false, 0);

        HashMap<String, String> params = new HashMap<>();
        params.put("out_trade_no", out_trade_no);
        SORequestParams requestParams = new SORequestParams(XiPuConfigInfo.QUERY_ORDER_URL, params);
        SOHttpConnection.get(XiPuUtil.mActivity, requestParams, new SOCallBack.SOCommonCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                SOLogUtil.d(TAG, "onSuccess() " + result);
                boolean paid = false;
                try {

                    // temp[1] is read without a length check; an empty result throws into the
                    // catch below, which reports failure because paid is still false.
                    String[] temp = SOJsonMapper.fromJson(result);
                    JSONObject jsonObject = new JSONObject(temp[1]);

                    if (jsonObject.has("status")) {
                        int status = jsonObject.getInt("status");
                        // A status of 2 or higher counts as paid: for example 1 leads to
                        // payFailure, while 2 or 3 leads to paySuccess followed by every ad
                        // report.
                        if (status >= 2) {
                            XiPuUtil.getCallback().paySuccess();
                            paid = true;

                            // is_report is true only when the field is the integer 1, and a
                            // missing report_amount becomes 0. The ysdk values stay strings that
                            // default to "0" when missing, and for is_ysdk_report also when empty.
                            boolean is_report = jsonObject.has("is_report") && jsonObject.getInt("is_report") == 1;
                            int report_amount = jsonObject.has("report_amount") ? jsonObject.getInt("report_amount") : 0;

                            String is_ysdk_report = jsonObject.has("is_ysdk_report") && !TextUtils.isEmpty(jsonObject.get("is_ysdk_report").toString())
                                    ? jsonObject.get("is_ysdk_report").toString() : "0";
                            // The reports below run one after another after paySuccess; an
                            // exception in any of them skips every later one, down to the type-6
                            // tuiaApi call.
                            String ysdk_report_amount = jsonObject.has("ysdk_report_amount")
                                    ? jsonObject.getString("ysdk_report_amount") : "0";

                            /**
                             * 广点通接口调用
                             */
                            GDTUtils.getInstance().gdtPayInfo(is_ysdk_report, ysdk_report_amount);
                            /**
                             * 今日头条接口调用
                             */
                            JRTTUtils.getInstance().jrttPayInfo(XiPuUtil.mActivity, out_trade_no,is_report, report_amount);
                            /**
                             * UC接口调用
                             */
                            UCUtils.getInstance().ucPayInfo(out_trade_no,is_report, report_amount);
                            /**
                             * hio接口调用
                             */
                            HIOUtils.getInstance().hioPay(out_trade_no, report_amount);
                            /**
                             * 快手接入
                             */
                            KSUtils.getInstance().onPay(is_report, report_amount);
                            /**
                             * 推啊支付接口
                             */
                            tuiaApi(XiPuUtil.mActivity,"6");
                        } else {
                            // A status below 2, like a missing status in the outer else, reports
                            // failure with an empty message.
                            XiPuUtil.getCallback().payFailure("");
                        }
                    } else {
                        XiPuUtil.getCallback().payFailure("");
                    }
                } catch (Exception e) {
                    if (!TextUtils.isEmpty(e.getMessage())) {
                        SOToastUtil.showShort(e.getMessage());
                    }
                    // A report that fails after paySuccess does not turn the paid order into a failure.
                    if (!paid) {
                        XiPuUtil.getCallback().payFailure("");
                    }
                }
            }

            @Override
            public void onHttpError(Throwable ex, boolean isOnCallback) {
                SOLogUtil.e(TAG, "queryPayOrder() onHttpError() : " + ex.getMessage());
                SOToastUtil.showShort(SOCommonUtil.S(XiPuUtil.mActivity, "xp_tip_server_error") + "(" + ex.getMessage() + ")");
                // HTTP and code errors show the server-error toast and then report failure, so the
                // caller receives exactly one payFailure for them.
                XiPuUtil.getCallback().payFailure("");
            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException ex) {
                SOLogUtil.e(TAG, "queryPayOrder() onCodeError() : " + ex.getMessage());
                SOToastUtil.showShort(SOCommonUtil.S(XiPuUtil.mActivity, "xp_tip_server_error") + "(" + ex.getMessage() + ")");
                XiPuUtil.getCallback().payFailure("");
            }

            @Override
            public void onFinished() {
                SOLogUtil.d(TAG, "queryPayOrder() onFinished()");
                // Closes the dialog opened at the start of queryPayOrder.
                DialogUtil.getInstance().dismissProgressDialog();
            }
        });
    }

    /**
     * 推啊上报
     *
     * @param activity
     */
    public void tuiaApi(final Activity activity, String type) {
        // The whole report is skipped unless ParamUtil enables it; the type argument is sent as
        // subType.
        if (ParamUtil.isUseTuia()) {
            HashMap<String, String> params = new HashMap<>();

            // The stored a_oId is sent on every call. When none has been stored yet, the
            // user-agent string and IP are added so the endpoint can match the device.
            final String a_oId = SPUtil.getTuiaID(activity);
            params.put("a_oId", a_oId);
            params.put("advertKey", ParamUtil.getTuiaAdvertKey());
            params.put("subType", type);
            if (TextUtils.isEmpty(a_oId)) {
                // A temporary WebView supplies the default user-agent string and is destroyed
                // right after reading it.
                WebView webView = new WebView(activity);
                params.put("ua", webView.getSettings().getUserAgentString());
                webView.destroy();
                params.put("ip", ParamUtil.getIP());
            }

            String url = "https://activity.tuia.cn/log/effect/v2";

            SORequestParams requestParams = new SORequestParams(url, params);
            SOHttpConnection.get(activity, requestParams, new SOCallBack.SOCommonCallBack<String>() {
                @Override
                public void onSuccess(String result) {

                    try {
                        XPJSONObject jsonObject = new XPJSONObject(result);

                        // The returned a_oId is saved only when record equals the exact expected
                        // code, so later calls send the saved id instead of ua and ip.
                        if (jsonObject.has("record")) {

                            String record = jsonObject.getString("record");
                            if ("0000000".equals(record)) {
                                if (jsonObject.has("a_oId")) {
                                    SPUtil.setTuiaID(activity, jsonObject.getString("a_oId"));
                                }
                            }
                        }
                    } catch (Exception e) {
                        SOLogUtil.e(TAG, "tuiaApi() Exception : " + e.getMessage());
                        if (!TextUtils.isEmpty(e.getMessage())) {
                            SOToastUtil.showShort(e.getMessage());
                        }
                    }
                }

                @Override
                public void onHttpError(Throwable ex, boolean isOnCallback) {
                    SOLogUtil.e(TAG, "tuiaApi() onHttpError : " + ex.getMessage());
                    SOToastUtil.showShort(SOCommonUtil.S(activity, "xp_tip_server_error") + "(" + ex.getMessage() + ")");
                }

                @Override
                public void onCodeError(SOCallBack.CodeErrorException ex) {
                    SOLogUtil.e(TAG, "tuiaApi() onCodeError : " + ex.getMessage());
                    SOToastUtil.showShort(SOCommonUtil.S(activity, "xp_tip_server_error") + "(" + ex.getMessage() + ")");
                }

                @Override
                public void onFinished() {
                    DialogUtil.getInstance().dismissProgressDialog();
                }
            });

        }
    }

    /**
     * 上报今日头条
     *
     * @param activity
     */
    public void reportJrtt(final Activity activity, final HashMap<String, String> paramsMap, String url) {

        String requestUrl = url.startsWith("http://") ? "https://" + url.substring("http://".length()) : url;

        SORequestParams requestParams = new SORequestParams(requestUrl, paramsMap);

        // The tag is register only for an exact match with the register-log URL after rewriting;
        // any other URL, even one with an added query string, is logged as pay.
        final String tag = requestUrl.equals("https://rd.example/jrtt/jrtt_register_log.php") ? "register" : "pay";

        SOHttpConnection.get(activity, requestParams, new SOCallBack.SOCommonCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                // Results are only logged; nothing is returned to the caller and no failure is
                // retried.
                SOLogUtil.d(TAG, "reportJrtt() " + tag + " onSuccess");
            }

            @Override
            public void onHttpError(Throwable ex, boolean isOnCallback) {
                SOLogUtil.e(TAG, "reportJrtt() " + tag + " onHttpError(" + ex.getMessage() + ")");
            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException ex) {
                SOLogUtil.e(TAG, "reportJrtt() " + tag + " onCodeError(" + ex.getMessage() + ")");
            }

            @Override
            public void onFinished() {
                DialogUtil.getInstance().dismissProgressDialog();
            }
        });
    }

    /**
     * 上报广点通
     *
     * @param activity
     */
    public void reportGDT(final Activity activity, final HashMap<String, String> paramsMap) {

        // Sends the caller's parameters to a fixed register-log URL; as with reportJrtt, every
        // outcome is only logged.
        SORequestParams requestParams = new SORequestParams("https://rd.example/gdt/gdt_register_log.php", paramsMap);

        SOHttpConnection.get(activity, requestParams, new SOCallBack.SOCommonCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                SOLogUtil.d(TAG, "reportGDT() register onSuccess");
            }

            @Override
            public void onHttpError(Throwable ex, boolean isOnCallback) {
                SOLogUtil.e(TAG, "reportGDT() register onHttpError(" + ex.getMessage() + ")");
            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException ex) {
                SOLogUtil.e(TAG, "reportGDT() register onCodeError(" + ex.getMessage() + ")");
            }

            @Override
            public void onFinished() {
                DialogUtil.getInstance().dismissProgressDialog();
            }
        });
    }

    /**
     * 创建随机账号
     *
     * @param activity
     * @param xiPuRandomAccountCallback
     */
    public void createRandomAccount(final Activity activity,
                                    final XiPuRandomAccountCallback xiPuRandomAccountCallback) {

        // With no network the method returns before showing the dialog, so neither onSuccess nor
        // onFailed is called.
        if (!SONetworkUtil.isNetworkAvailable(activity)) {
            SOToastUtil.showShort(SOCommonUtil.S(activity, "hc_tip_network"));
            return;
        }

        DialogUtil.getInstance().showProgressDialog(activity, false, 0);

        HashMap<String, String> paramsMap = new HashMap<>();

        // A new map is filled from the common parameters, so the app_id added below goes into this
        // copy.
        paramsMap.putAll(ParamUtil.getCommonParams(activity));

        paramsMap.put("app_id", ParamUtil.getAppID());

        SOHttpConnection.get(activity, new SORequestParams(XiPuConfigInfo.CREATE_RANDOM_ACCOUNT, paramsMap), new SOCallBack.SOCommonCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    String[] temp = SOJsonMapper.fromJson(result);
                    JSONObject jsonObject = new JSONObject(temp[1]);
                    // 只记录用户名，不记录密码
                    SOLogUtil.d(XiPuUtil.TAG, "随机账号:" + jsonObject.optString("username"));
                    // If either key is absent, onFailed is called with the generic server error text.
                    if (jsonObject.has("username") && jsonObject.has("password")) {

                        // Values are converted with toString, so a non-string JSON value is passed
                        // on as its text, and a present but empty value is passed on as the empty
                        // string.
                        String username = TextUtils.isEmpty(jsonObject.get("username").toString()) ? "" : jsonObject.get("username").toString();
                        String password = TextUtils.isEmpty(jsonObject.get("password").toString()) ? "" : jsonObject.get("password").toString();

                        xiPuRandomAccountCallback.onSuccess(username, password);
                    } else {
                        xiPuRandomAccountCallback.onFailed(SOCommonUtil.S(activity, "hc_tip_server_error"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SOLogUtil.e(TAG, "createRandomAccount() Exception: " + e.getMessage());
                    // Server-reported errors show their own message, while other exceptions show
                    // the generic server-error text; onFailed receives the raw exception message
                    // in both cases, and that message may be null.
                    if (e instanceof SOServertReturnErrorException) {
                        SOToastUtil.showShort(e.getMessage());
                    } else {
                        SOToastUtil.showShort(SOCommonUtil.S(activity, "hc_tip_server_error"));
                    }
                    xiPuRandomAccountCallback.onFailed(e.getMessage());
                }
            }

            @Override
            public void onHttpError(Throwable ex, boolean isOnCallback) {
                SOToastUtil.showShort("createRandomAccount onHttpError: " + ex.getMessage());
                // HTTP and code errors show the raw message in a toast and forward the same
                // message to onFailed.
                xiPuRandomAccountCallback.onFailed(ex.getMessage());
            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException ex) {
                SOToastUtil.showShort("createRandomAccount onCodeError: " + ex.getMessage());
                xiPuRandomAccountCallback.onFailed(ex.getMessage());
            }

            @Override
            public void onFinished() {
                DialogUtil.getInstance().dismissProgressDialog();
            }
        });
    }

    /**
     * Downloads an image synchronously on the calling thread and decodes it. Any failure,
     * including a malformed URL, a connection error or data BitmapFactory cannot decode, returns
     * null. On the Android main thread network access is rejected, so it must be called from a
     * background thread.
     */
    public Bitmap getHttpBitmap(String url) {
        URL myFileUrl;
        Bitmap bitmap = null;
        try {
            myFileUrl = new URL(url);
            HttpURLConnection conn = null;
            if (url.contains("http")) {
                conn = (HttpURLConnection) myFileUrl.openConnection();
            } else if (url.contains("https")) {
                conn = (HttpsURLConnection) myFileUrl.openConnection();
            }

            conn.setRequestMethod("GET");
            // The connect and read timeouts are both 6 × 1000 = 6000 ms.
            conn.setConnectTimeout(6 * 1000);
            conn.setReadTimeout(6 * 1000);
            conn.setDoInput(true);
            conn.setUseCaches(false);

            // The whole body is buffered in memory in 1024-byte chunks before decoding, so a large
            // image is held twice, once as bytes and once as the bitmap.
            InputStream is = conn.getInputStream();
            int len = 0;
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            byte[] data = baos.toByteArray();
            baos.close();
            is.close();
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }
}
