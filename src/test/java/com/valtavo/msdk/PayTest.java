package com.valtavo.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.valtavo.msdk.backend.XiPuBackend;
import com.valtavo.msdk.ui.BrowserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTest extends LoggedInHarness {

    private Intent payIntent;

    /** A fresh pay page from the started intent; its web view's client takes the page's links. */
    private WebView openPage() {
        BrowserActivity page = Robolectric.buildActivity(BrowserActivity.class, new Intent(payIntent)).setup().get();
        return page.findViewById(page.getResources().getIdentifier("xp_wv_browser", "id", page.getPackageName()));
    }

    /** how often the UnionPay stand-in logged this call */
    private static long unionPay(String call) {
        return ShadowLog.getLogsForTag("UPPayAssistEx(stand-in)").stream().filter(l -> l.msg.equals(call)).count();
    }

    private static void tap(WebView web, String link) {
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        waitFor(() -> true);
    }

    @Test
    public void payPageLinksEndInTheGamesPayCallbacks() throws Exception {
        login();
        XiPuSDK.getInstance().pay(activity, role("3"), 600, "attach-1");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        payIntent = shadowOf(activity).getNextStartedActivity();
        String outTradeNo = XiPuBackend.lastOutTradeNo();
        assertEquals(BrowserActivity.class.getName(), payIntent.getComponent().getClassName());
        assertEquals(outTradeNo, payIntent.getStringExtra("out_trade_no"));
        assertEquals(XiPuBackend.PAY_PAGE_URL, payIntent.getStringExtra("url"));
        assertEquals("attach-1", ((HashMap<?, ?>) payIntent.getSerializableExtra("paramsMap")).get("callback"));

        // the page the web view loads is this order's cashier; its links drive the rest
        WebView web = openPage();
        String html;
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(html.contains(outTradeNo));
        Map<String, String> links = new HashMap<>();
        Matcher m = Pattern.compile("kwsdk://(\\w+)[^\"]*").matcher(html);
        while (m.find()) {
            links.put(m.group(1), m.group());
        }

        // Alipay: the PayTask stand-in does not pay, the order query says unpaid
        BrowserActivity page = (BrowserActivity) web.getContext();
        tap(web, links.get("alipay"));
        waitFor(() -> callback.events.contains("payFailure:"));
        assertTrue(page.isFinishing());

        // WeChat: the real OpenSDK finds no WeChat
        web = openPage();
        tap(web, links.get("wxpay"));
        assertEquals("请先安装最新版微信", ShadowToast.getTextOfLatestToast());

        // UnionPay: both links start the payment with the trade number; the plugin link asks to install:
        // 否 only closes the question, 是 installs the plugin
        tap(web, links.get("unpay"));
        tap(web, links.get("unpay_plugin"));
        assertEquals("未安装银联支付控件，是否安装？",
                latestText("xp_tv_dialog_content"));
        assertEquals("否", latestText("xp_btn_dialog_cancel"));
        view(latestDialog(), "xp_btn_dialog_cancel").performClick();
        assertEquals(0, unionPay("installUPPayPlugin()"));
        tap(web, links.get("unpay_plugin"));
        view(latestDialog(), "xp_btn_dialog_confirm").performClick();
        assertFalse(latestDialog().isShowing());
        assertEquals(1, unionPay("installUPPayPlugin()"));
        assertEquals(3, unionPay("startPay(" + outTradeNo.substring(2) + ", 00)"));

        // paid at the backend: the same close ends in paySuccess
        XiPuBackend.markPaid(outTradeNo);
        tap(web, links.get("close_window_pay_confirm"));
        waitFor(() -> callback.events.contains("paySuccess"));
        assertEquals(2, XiPuBackend.hits("pay/query_order").size());
        assertEquals("[loginSuccess, payFailure:, paySuccess]", callback.events.toString());
    }
}
