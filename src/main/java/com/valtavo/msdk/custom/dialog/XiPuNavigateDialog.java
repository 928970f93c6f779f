/*
 * Shows a full-height side panel that splits the screen width between a web view and an empty
 * outer area, using the ball settings from ParamUtil's config. onCreate sets the fullscreen flag
 * and the layout. initView then sizes the two parts, builds the page URL with the common
 * parameters, app ID and access token, and loads it. Tapping the outer area, or a pay-done or
 * view-release event from the page, closes the dialog. Without a usable open URL the panel loads a
 * bundled error page instead.
 */
package com.valtavo.msdk.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.http.SORequestParams;
import com.startobj.util.log.SOLogUtil;
import com.valtavo.msdk.callback.XiPuWebCallback;
import com.valtavo.msdk.custom.view.BaseWebView;
import com.valtavo.msdk.model.ConfigModel;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.SystemUiUtils;

import java.util.HashMap;

/**
 * 导航栏 Dialog
 */
public class XiPuNavigateDialog extends Dialog {
    private static final String TAG = XiPuNavigateDialog.class.getName();

    private Context mContext;
    private String mUrl;
    private BaseWebView mWebView;
    private LinearLayout mOutInside;

    public XiPuNavigateDialog(@NonNull Context context) {
        super(context, SOCommonUtil.getRes4Sty(context, "xp_NavigateDialog"));
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fullscreen flag is added before the content view is set. initView must follow
        // setContentView because its lookups resolve against that layout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(SOCommonUtil.getRes4Lay(mContext, "xp_layout_dialog_navigate"));

        initView();
        initListener();
        initWindows();
    }

    private void initWebView() {
        mWebView.addWebEventListener(new XiPuWebCallback() {
            @Override
            public void onPayDone() {
                payDone();
            }

            @Override
            public void onWxPay(String s) {

            }

            @Override
            public void onAliPay(String s) {

            }

            @Override
            public void onUnPayNoPlugin(String s) {

            }

            @Override
            public void onUnPayHasPlugin(String s) {

            }

            @Override
            public void onViewRelease() {
                dismiss();
            }
        });

        SOLogUtil.d(TAG, "mUrl: " + mUrl);
        mWebView.initDefaultUrl(mUrl);
        mWebView.loadUrl(mUrl);
    }

    private void initUrl() {
        ConfigModel configModel = ParamUtil.getConfigModel();
        if (configModel != null && configModel.getBall_config() != null
                && !TextUtils.isEmpty(configModel.getBall_config().getOpen_Url())) {
            mUrl = configModel.getBall_config().getOpen_Url();

            // The common parameters come first, and app_id and accesstoken are put on top,
            // replacing any entries with the same name.
            HashMap<String, String> map = ParamUtil.getCommonParams(mContext);
            map.put("app_id", ParamUtil.getAppID());
            map.put("accesstoken", ParamUtil.getAccessToken());

            if (!TextUtils.isEmpty(mUrl)) {
                SORequestParams params = new SORequestParams(mUrl, map);
                // The query is joined with "&" when the open URL already contains "?", and with
                // "?" otherwise, so an existing query string is kept intact.
                mUrl = mUrl + (mUrl.contains("?") ? "&" : "?") + params.getParamsStr();
            } else {
                mUrl = "file:///android_asset/xp_error.html";
            }
        } else {
            mUrl = "file:///android_asset/xp_error.html";
        }
    }

    private void initWindows() {
        getWindow().setWindowAnimations(SOCommonUtil.getRes4Sty(mContext, "xp_navigate_animation"));
        // Full-screen size with left gravity places the panel against the left edge, and zero dim
        // keeps the content behind it fully visible.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setGravity(Gravity.LEFT);
        getWindow().setDimAmount(0f);
    }

    private void initListener() {
        // The outer area covers the part of the width that the web view does not use, so a tap
        // beside the panel closes it.
        mOutInside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void initView() {
        mOutInside = findViewById(SOCommonUtil.getRes4Id(mContext, "xp_navigate_outinside"));
        mWebView = findViewById(SOCommonUtil.getRes4Id(mContext, "xp_navigate_webview"));

        ConfigModel configModel = ParamUtil.getConfigModel();
        if(configModel != null && configModel.getBall_config() != null) {
            // Both children get zero width and share the row by weight. For example, a
            // webview_scale of 0.7 gives the web view weight 0.7 and the outer area 0.3, so the
            // page takes 70% of the width. Without a config the layout's own sizes stay.
            LinearLayout.LayoutParams lPWeb = new LinearLayout.LayoutParams(0, WindowManager.LayoutParams.MATCH_PARENT);
            lPWeb.weight = configModel.getBall_config().getWebview_scale();
            mWebView.setLayoutParams(lPWeb);

            LinearLayout.LayoutParams lPOut = new LinearLayout.LayoutParams(0, WindowManager.LayoutParams.MATCH_PARENT);
            lPOut.weight = 1.f - configModel.getBall_config().getWebview_scale();
            mOutInside.setLayoutParams(lPOut);
        }

        // The URL must be built before initWebView, which loads mUrl.
        initUrl();
        initWebView();
    }

    private void payDone() {
        this.dismiss();
    }

    @Override
    public void show() {
        // Exceptions while showing are logged, not rethrown. Clearing the not-focusable flag after
        // showing lets the web view take focus and input.
        try {
            SystemUiUtils.getInstance().hideSystemUi(this);
            super.show();
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }catch (Exception e) {
            SOLogUtil.e(TAG, "show()" + e.getMessage());
        }
    }
}
