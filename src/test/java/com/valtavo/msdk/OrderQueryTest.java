package com.valtavo.msdk;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;

import com.valtavo.msdk.backend.XiPuBackend;
import com.valtavo.msdk.custom.dialog.XiPuLoginDialog;
import com.valtavo.msdk.util.NetworkUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** NetworkUtil.queryPayOrder's answers, for an order made through the SDK. */
public class OrderQueryTest extends SdkHarness {

    /** the one pay result a query reports */
    private String query(String outTradeNo) {
        callback.events.clear();
        NetworkUtil.getInstance().queryPayOrder(outTradeNo);
        waitFor(() -> !callback.events.isEmpty());
        assertEquals(1, callback.events.size());
        return callback.events.get(0);
    }

    @Test
    public void unpaidPaidAndUnknownOrders() {
        XiPuBackend.addAccount("player01", "secret01");
        startSdk();
        XiPuSDK.getInstance().login(activity);
        waitFor(() -> latestDialog() instanceof XiPuLoginDialog && latestDialog().isShowing());
        Dialog login = latestDialog();
        SdkHarness.<EditText>view(login, "xp_et_login_username").setText("player01");
        SdkHarness.<EditText>view(login, "xp_et_login_password").setText("secret01");
        view(login, "xp_tv_login_now_login").performClick();
        waitFor(() -> callback.events.contains("loginSuccess"));
        XiPuSDK.getInstance().pay(activity, role("5"), 600, "attach");
        waitFor(() -> XiPuBackend.lastOutTradeNo() != null);
        String order = XiPuBackend.lastOutTradeNo();

        assertEquals("payFailure:", query(order));
        XiPuBackend.markPaid(order);
        assertEquals("paySuccess", query(order));
        // the error envelope's msg reaches the player
        assertEquals("payFailure:", query("XP_unknown"));
        assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());
    }
}
