/*
 * Hosts SDK web pages and routes their navigation to native actions. All three constructors run
 * the same setup, which turns on JavaScript and storage, turns off caching, appends a user-agent
 * suffix and installs a WebViewClient. That client shows a progress dialog when a page starts and
 * dismisses it when the page finishes or an SSL error occurs. It swaps in a local error page when
 * the main frame fails, and it sends every URL override through interceptUrlRule. The rule turns
 * kwsdk links into calls on the listener set by addWebEventListener, reloads the URL set by
 * initDefaultUrl, and hands .apk downloads and foreign schemes to other activities.
 */
package com.valtavo.msdk.custom.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.log.SOLogUtil;
import com.startobj.util.toast.SOToastUtil;
import com.valtavo.msdk.XiPuSDK;
import com.valtavo.msdk.callback.XiPuWebCallback;
import com.valtavo.msdk.manager.marquee.XiPuMarqueeManager;
import com.valtavo.msdk.util.DialogUtil;
import com.valtavo.msdk.util.ParamUtil;

/**
 * 通用 WebView
 */
public class BaseWebView extends WebView {

    private static final String TAG = BaseWebView.class.getCanonicalName();

    /**
     * Context given to the constructor, used for dialogs, string lookups and starting activities;
     * the fallback branch of interceptUrlRule casts it to Activity, so that path needs an Activity
     * context.
     */
    private Context mContext;
    /**
     * Optional listener; every call on it is null-checked, so kwsdk actions without a listener are
     * still consumed but do nothing.
     */
    private XiPuWebCallback mXiPuWebCallback;

    /**
     * Loaded for empty URLs and for refresh_window; it stays null until initDefaultUrl is called.
     */
    private String mDefaultUrl;

    /**
     * Each constructor stores the context before applying the same settings, so behaviour does not
     * depend on which constructor the inflater picks.
     */
    public BaseWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initSettings();
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initSettings();
    }

    public BaseWebView(Context context) {
        super(context);
        mContext = context;
        initSettings();
    }

    private void initSettings() {

        WebSettings mWebSettings = getSettings();

        // Pages are always fetched from the network and never served from the cache.
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setDatabaseEnabled(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setBuiltInZoomControls(false);

        // The suffix is appended to the platform's existing agent string instead of replacing it,
        // so servers see both.
        String mUserAgentKey = "; KuaiGames-v1";
        mWebSettings.setUserAgentString(mWebSettings.getUserAgentString() + mUserAgentKey);

        // 适应 WebView，防止页面某处文字非常小
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        requestFocus(); // 拥有焦点
        setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY); // 必要 -- 不留白，使得滚动条不占用内容的尺寸

        // 作用：不允许 file 页面中的 JS 访问任意来源的内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mWebSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        // 作用：不允许 https 页面加载 http 内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // 配置 WebViewClient
        setWebViewClient(new WebViewClient() {

            // Older API levels call this overload and newer ones call the request overload below;
            // both apply the same rule, and returning true stops the WebView from loading the URL
            // itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (interceptUrlRule(view, url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (interceptUrlRule(view, url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                SOLogUtil.d(TAG, "onReceivedError()");
                // Whatever page failed is replaced by a bundled asset page; on API 23 and up only
                // main-frame errors reach here, through the overload below.
                view.loadUrl("file:///android_asset/xp_error.html"); //加载本地的错误页面
            }

            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                SOLogUtil.d(TAG, "onReceivedError()");
                // Failing sub-resources such as images or scripts are ignored, so one broken asset
                // does not replace the whole page.
                if (request.isForMainFrame()) { // 只有主页面出错才加载错误页面
                    onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Fires for every page start, the error page and redirects included; the matching
                // dismissal is in onPageFinished.
                SOLogUtil.d(TAG, "onPageStarted() " + url);

                // 显示加载框
                DialogUtil.getInstance().showProgressDialog(mContext, true, 0L);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                SOLogUtil.d(TAG, " onPageFinished()");

                DialogUtil.getInstance().dismissProgressDialog();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                SOLogUtil.d(TAG, "onReceivedSslError() ");

                // The progress dialog is closed first so it does not cover the SSL dialog, which
                // receives the handler; the load stays paused until that handler is resolved.
                DialogUtil.getInstance().dismissProgressDialog();
                DialogUtil.getInstance().showSSlErrorDialog(mContext, handler);
            }
        });

    }

    // 设置网页事件监听器
    public void addWebEventListener(XiPuWebCallback mXiPuWebCallback) {
        // Replaces any earlier listener; only one is held at a time.
        this.mXiPuWebCallback = mXiPuWebCallback;
    }

    // 初始化默认 url
    public void initDefaultUrl(final String mUrl) {
        // Only stores the URL; nothing is loaded until an empty or refresh_window URL is
        // intercepted.
        this.mDefaultUrl = mUrl;
    }

    /**
     * 设立拦截 URL 规则
     *
     * @param url url
     * @return true 拦截 false 放行
     */
    private boolean interceptUrlRule(WebView view, String url) {

        // An empty URL loads the default page and is consumed.
        if (TextUtils.isEmpty(url)) {
            // url 为空，采用默认值
            view.loadUrl(mDefaultUrl);
            return true;
        }

        // 解析 url
        Uri mUri = Uri.parse(url);
        String mScheme = mUri.getScheme();
        String mPath = mUri.getPath();
        String mHost = mUri.getHost();
        String mQuery = mUri.getQuery();

        // Known kwsdk hosts are handled and return true at the end of this branch; an unknown host
        // returns false, so the WebView tries to load the link itself.
        if (mScheme.equals("kwsdk")) {

            if (mHost.equals("switch_account")) {
                // switch_account clears the login flags and role, hides the ball menu and tells
                // the game to change account, then notifies the listener last.
                ParamUtil.setIsStart(false);
                ParamUtil.setIsActivate(false);
                ParamUtil.setLoginRoleEntity(null);
                ParamUtil.setIsRunIdentityJob(false);
                XiPuSDK.getInstance().hideBallMenu();

                XiPuSDK.getInstance().getCallback().changeAccount();
                XiPuMarqueeManager.getInstance().setMarqueeStatus(false); // 关闭文字跑马灯
                if (mXiPuWebCallback != null) {
                    mXiPuWebCallback.onViewRelease();
                }
            } else if (mHost.equals("refresh_window")) {

                // 处理 刷新当前页面
                view.loadUrl(mDefaultUrl);

            } else if (mHost.equals("close_window_pay_success")
                    || mHost.equals("close_window_pay_failed")
                    || mHost.equals("close_window_pay_confirm")
                    || mHost.equals("close_window_pay_cancel")
                    || mHost.equals("close_window")) {

                // All five close hosts, success, failure, confirm, cancel and plain close, end in
                // the same onPayDone call; the result is not passed on.
                if (mXiPuWebCallback != null) {
                    mXiPuWebCallback.onPayDone();
                }
            } else if (mHost.equals("jump_url")) {

                // The target comes from the url query parameter, already decoded by
                // getQueryParameter; if it is missing or empty nothing opens, but the link is
                // still consumed.
                final String mJumpUrl = mUri.getQueryParameter("url");
                if (!TextUtils.isEmpty(mJumpUrl)) {

                    final Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mJumpUrl));
                    try {
                        mContext.startActivity(mIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            } else if (mHost.equals("alipay")) {
                // alipay: query

                if (mXiPuWebCallback != null) {
                    // Forwards the whole decoded query string unparsed; the listener must split it
                    // into parameters itself.
                    mXiPuWebCallback.onAliPay(mQuery);
                }
            } else if (mHost.equals("wxpay")) {
                // wxpay: query

                if (mXiPuWebCallback != null) {
                    mXiPuWebCallback.onWxPay(mQuery);
                }
            } else if (mHost.equals("unpay_plugin")) {
                // unpay_plugin: query

                if (mXiPuWebCallback != null) {
                    // unpay_plugin and unpay differ only in which listener method receives the
                    // query.
                    mXiPuWebCallback.onUnPayHasPlugin(mQuery);
                }
            } else if (mHost.equals("unpay")) {
                // unpay: query

                if (mXiPuWebCallback != null) {
                    mXiPuWebCallback.onUnPayNoPlugin(mQuery);
                }
            } else {
                return false;
            }

            return true;
        } else if (mScheme.equals("http") || mScheme.equals(
                "https")) {

            // A link whose path ends in .apk goes to the system ACTION_VIEW handler instead of the
            // WebView; any other http or https URL returns false and loads normally.
            if (mPath.endsWith(".apk")) {
                Intent mIntent = new Intent();
                mIntent.setAction(Intent.ACTION_VIEW);
                mIntent.setData(mUri);
                mContext.startActivity(mIntent);
                return true;
            } else {
                return false;
            }
        } else if (url.startsWith("mqqwpa")) {

            // Any URL starting with mqqwpa launches a fixed external app's launcher activity in a
            // new task, and the rest of the URL is ignored; if that app is missing, a toast asks
            // the user to install it.
            try {
                Intent intent = new Intent();
                ComponentName cn = new ComponentName("com.tencent.mobileqq",
                        "com.tencent.mobileqq.activity.SplashActivity");
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cn);
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                // 本地没有安装 QQ 提示安装
                SOToastUtil.showLong(
                        SOCommonUtil.S(mContext, "xp_ask_qq_install"));
            }
        } else {
            // Every other scheme is parsed as an intent URI. The BROWSABLE category is added and
            // the component and selector are cleared, so the page can reach only activities that
            // accept browsable links. startActivityIfNeeded with -1 expects no result.
            try {
                // 以下固定写法
                final Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                ((Activity) mContext).startActivityIfNeeded(intent, -1);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();

                // 本地没有安装支付宝，提示安装
                if (url.startsWith("alipay")) { // 支付宝
                    SOToastUtil.showLong(
                            SOCommonUtil.S(mContext, "xp_ask_alipay_install"));
                }
                // 本地没有安装微信，提示安装
                else if (url.startsWith("weixin")) { // 微信
                    SOToastUtil.showLong(
                            SOCommonUtil.S(mContext, "xp_ask_wechat_install"));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The mqqwpa branch and the fallback branch end here, so the WebView never loads those
        // URLs itself.
        return true;
    }
}
