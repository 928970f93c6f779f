/*
 * Shows an announcement web page from the AnnouncementModel passed in the "announcement_model"
 * extra. The base onCreate runs initData before initView, so the model is read before the view is
 * sized. initView fits the WebView to the screen, uses can_close to decide whether the close
 * button and Back key work, and loads the announcement URL with common params, app id and access
 * token appended. Its WebViewClient handles a refresh link, passes .apk links to an outside
 * viewer, and on a load error shows a bundled error page while remembering the URL that failed.
 */
package com.valtavo.msdk.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.http.SORequestParams;
import com.valtavo.msdk.model.AnnouncementModel;
import com.valtavo.msdk.util.ParamUtil;

import java.util.HashMap;

@SuppressLint("NewApi")
public class WebNotifyActivity extends XiPuBaseActivity {

    private ImageButton mIbClose;
    private WebView mWvContent;
    private String mUrl;
    private AnnouncementModel mAnnouncementModel;
    private boolean mCanClose;

    @Override
    public void initData(Bundle savedInstanceState) {
        mAnnouncementModel = getIntent().getExtras().getParcelable("announcement_model");
    }

    @Override
    public void initView() {
        setContentView(SOCommonUtil.getRes4Lay(this, "xp_activity_notify_web"));
        mIbClose = (ImageButton) findViewById(SOCommonUtil.getRes4Id(this, "xp_notify_ib_close"));
        mWvContent = (WebView) findViewById(SOCommonUtil.getRes4Id(this, "xp_notify_wv_content"));
        // A width or height text that is not a number becomes 200dp.
        int mWidth = dip2px(mAnnouncementModel.getWidth());
        int mHeight = dip2px(mAnnouncementModel.getHeight());
        ViewGroup.LayoutParams layoutParams = mWvContent.getLayoutParams();
        // 获取屏幕信息
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        //计算关闭按钮的高度宽度，80 为预留边距
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // The close button is measured unconstrained to get its natural size before layout,
        // because the screen-fit margin depends on it.
        mIbClose.measure(widthSpec,heightSpec);
        int closeWidth = mIbClose.getMeasuredWidth();
        int closeHeight = mIbClose.getMeasuredHeight();
        // Example: screen width 1080px, close button 60px, requested 1200px gives 1080 - 120 - 80
        // = 880px. A size that fits is kept as is. The 80 is in pixels.
        layoutParams.width = mWidth > point.x ? (point.x-closeWidth*2-80) : mWidth;
        layoutParams.height = mHeight > point.y ? (point.y-closeHeight*2-80) : mHeight;

        // A missing or empty can_close, or "1", allows closing. For any other value no click
        // handler is attached, and Back is ignored.
        mCanClose = TextUtils.isEmpty(mAnnouncementModel.getCan_close()) || "1".equals(mAnnouncementModel.getCan_close());
        //设置是否允许关闭可进行点击
        if (mCanClose) {
            mIbClose.setVisibility(View.VISIBLE);
            mIbClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Result code 24002 is returned to the caller when the user closes.
                    WebNotifyActivity.this.setResult(24002);
                    WebNotifyActivity.this.finish();
                }
            });
        }

        // 初始化参数
        HashMap<String, String> map = ParamUtil.getCommonParams(this);
        map.put("app_id", ParamUtil.getAppID());
        map.put("accesstoken", ParamUtil.getAccessToken());

        SORequestParams params = new SORequestParams(mAnnouncementModel.getUrl(), map);
        // mUrl holds the full address with its query string. A load error overwrites it with the
        // failing URL.
        mUrl = params.getUrl()+"?"+params.getParamsStr();
        // No cache and no DOM storage, with JavaScript on, so each visit fetches the page fresh.
        mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWvContent.getSettings().setJavaScriptEnabled(true);
        mWvContent.getSettings().setDomStorageEnabled(false);
        mWvContent.getSettings().setBuiltInZoomControls(false);
        String userAgent = mWvContent.getSettings().getUserAgentString();
        mWvContent.getSettings().setUserAgentString(userAgent + "; KuaiGames-v1");
        mWvContent.requestFocus();
        mWvContent.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // File-URL cross access is switched off where the API allows it (16 and up). Mixed content
        // is blocked from Lollipop.
        if (Build.VERSION.SDK_INT >= 16) {
            mWvContent.getSettings().setAllowUniversalAccessFromFileURLs(false);
            mWvContent.getSettings().setAllowFileAccessFromFileURLs(false);
        }

        //https页面中不加载http资源(页面地址带有accesstoken)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWvContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        mWvContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String path = Uri.parse(url).getPath();
                if (url.equals("kwsdk://refresh_window")) {
                    view.loadUrl(mUrl);
                } else if (path != null && path.endsWith(".apk")) {//检测url链接是不是apk安装包
                    //使用系统浏览器来下载
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                } else {
                    view.loadUrl(url);
                }
                // Returning true means the WebView never loads by itself. Every link goes through
                // one of the three branches above.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                mUrl = failingUrl;
                view.loadUrl("file:///android_asset/xp_error.html");
            }
        });

        mWvContent.setWebChromeClient(new WebChromeClient());
        mWvContent.loadUrl(mUrl);
    }

    @SuppressLint("NewApi")
    @Override
    public void onBackPressed() {
        // When closing is not allowed, Back does nothing.
        if (mCanClose) {
            super.onBackPressed();
        }
    }

    @Override
    public void initListener() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initExecute() {

    }

    @Override
    public void releaseView() {

    }
}
