/*
 * Tests drive BaseWebView's WebViewClient directly through its Robolectric shadow, calling
 * shouldOverrideUrlLoading, onReceivedError and onReceivedSslError. Each test then checks where
 * the call's effects landed: the game callback's events, the recording web listener, the last URL
 * the view loaded, or the next activity started. The web list and callback.events are shared by
 * every step, and go clears both before each URL, so an assertion sees only that one call's
 * effects. Tests that expect game callback events call init first.
 */
package com.valtavo.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.valtavo.msdk.backend.XiPuBackend;
import com.valtavo.msdk.callback.XiPuWebCallback;
import com.valtavo.msdk.custom.view.BaseWebView;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** BaseWebView's URL rules, through its WebViewClient. */
public class BaseWebViewRulesTest extends SdkHarness {

    /**
     * Records what the web listener and the fake SSL handlers receive, either as "prefix:data" or
     * as a bare event name.
     */
    private final List<String> web = new ArrayList<>();
    private BaseWebView view;

    /**
     * Returns true when the client handles the URL itself instead of letting the WebView load it.
     */
    private boolean go(String url) {
        web.clear();
        callback.events.clear();
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    /**
     * Pops the next started intent, so each call consumes one start; if nothing was started, next
     * is null and the first assertion throws NullPointerException.
     */
    private void assertViewStarted(String url) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(Uri.parse(url), next.getData());
    }

    @Test
    public void kwsdkAndHttpUrlsFollowTheRules() {
        XiPuSDK.getInstance().init(activity, callback, 0);
        view = new BaseWebView(activity);
        // This default URL is the one that refresh_window reloads.
        view.initDefaultUrl(XiPuBackend.BALL_PAGE_URL);
        view.addWebEventListener(new XiPuWebCallback() {
            public void onWxPay(String data) { web.add("wx:" + data); }
            public void onAliPay(String data) { web.add("ali:" + data); }
            public void onUnPayNoPlugin(String params) { web.add("un:" + params); }
            public void onUnPayHasPlugin(String params) { web.add("unPlugin:" + params); }
            public void onPayDone() { web.add("done"); }
            public void onViewRelease() { web.add("release"); }
        });

        // switch_account does two things: it tells the game (changeAccount) and releases the view.
        assertTrue(go("kwsdk://switch_account"));
        assertEquals(List.of("changeAccount"), callback.events);
        assertEquals(List.of("release"), web);

        assertTrue(go("kwsdk://refresh_window"));
        assertEquals(XiPuBackend.BALL_PAGE_URL, shadowOf(view).getLastLoadedUrl());

        // Every close_window variant reports only onPayDone, whatever its pay outcome suffix.
        for (String host : new String[]{"close_window", "close_window_pay_success", "close_window_pay_failed",
                "close_window_pay_confirm", "close_window_pay_cancel"}) {
            assertTrue(host, go("kwsdk://" + host));
            assertEquals(host, List.of("done"), web);
        }

        // jump_url opens its url query value in an ACTION_VIEW intent.
        assertTrue(go("kwsdk://jump_url?url=" + XiPuBackend.SERVICE_PAGE_URL));
        assertViewStarted(XiPuBackend.SERVICE_PAGE_URL);

        String[][] pays = {{"alipay", "ali"}, {"wxpay", "wx"}, {"unpay", "un"}, {"unpay_plugin", "unPlugin"}};
        for (String[] pay : pays) {
            assertTrue(go("kwsdk://" + pay[0] + "?order_" + pay[0]));
            assertEquals(List.of(pay[1] + ":order_" + pay[0]), web);
        }

        // An unknown kwsdk host is not handled and triggers nothing.
        assertFalse(go("kwsdk://no_such_action"));
        assertTrue(web.isEmpty() && callback.events.isEmpty());

        // An https .apk link under the download URL goes to another app, while an ordinary page
        // such as the gift page stays in the WebView and starts nothing.
        String apk = XiPuBackend.DOWNLOAD_URL.replace("http:", "https:") + "game_2.apk";
        assertTrue(go(apk));
        assertViewStarted(apk);
        assertFalse(go(XiPuBackend.GIFT_PAGE_URL));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // a jump link that no installed app opens: nothing started, no crash
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(go("kwsdk://jump_url?url=nosuchapp://open"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Builds the request as a dynamic proxy that answers only getUrl and isForMainFrame; every
     * other method returns null.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> m.getName().equals("getUrl")
                        ? Uri.parse(url) : m.getName().equals("isForMainFrame") ? mainFrame : null);
    }

    @Test
    public void fileAndMixedContentStayShutAndOnlyAPageErrorShowsTheErrorPage() {
        view = new BaseWebView(activity);
        WebSettings settings = view.getSettings();
        // File pages may not reach other origins, and https pages never load plain-http content.
        assertFalse(settings.getAllowUniversalAccessFromFileURLs());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());

        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        WebViewClient client = shadowOf(view).getWebViewClient();
        view.loadUrl(XiPuBackend.GIFT_PAGE_URL);
        // A failed subresource, meaning not the main frame, must leave the loaded page in place.
        client.onReceivedError(view, request(XiPuBackend.BASE + "favicon.ico", false), error);
        assertEquals(XiPuBackend.GIFT_PAGE_URL, shadowOf(view).getLastLoadedUrl());
        // Only a main-frame error swaps in the bundled error page.
        client.onReceivedError(view, request(XiPuBackend.GIFT_PAGE_URL, true), error);
        assertEquals("file:///android_asset/xp_error.html", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void aCertificateErrorIsCancelledOnItsOwnHandlerWhicheverButtonIsTapped() {
        XiPuSDK.getInstance().init(activity, callback, 0);
        view = new BaseWebView(activity);
        // Two certificate errors arrive before the user answers either; only the latest dialog is
        // tapped.
        for (String error : new String[]{"first", "second"}) {
            shadowOf(view).getWebViewClient().onReceivedSslError(view, new SslErrorHandler() {
                public void proceed() { web.add(error + ":proceed"); }
                public void cancel() { web.add(error + ":cancel"); }
            }, null);
        }
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !web.isEmpty());
        assertEquals(List.of("second:cancel"), web);
    }
}
