package com.valtavo.msdk;

import static org.junit.Assert.assertEquals;

import com.valtavo.msdk.util.NetworkUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** NetworkUtil.queryPayOrder on an order the backend does not know (PayTest has unpaid and paid). */
public class OrderQueryTest extends SdkHarness {

    @Test
    public void unknownOrderFailsWithTheBackendsMessage() {
        startSdk();
        NetworkUtil.getInstance().queryPayOrder("XP_unknown");
        waitFor(() -> !callback.events.isEmpty());
        assertEquals("[payFailure:]", callback.events.toString());
        // the error envelope's msg reaches the player
        assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());
    }
}
