/*
 * Lets a page in the SDK's web view hand payment requests for several channels to native code,
 * signal completion and ask for release.
 */
package com.valtavo.msdk.callback;

/**
 * BaseWebView 页面事件回调
 */
public interface XiPuWebCallback {

    void onWxPay(String data);

    void onAliPay(String data);

    void onUnPayNoPlugin(String params);

    void onUnPayHasPlugin(String params);

    void onPayDone();

    void onViewRelease();
}
