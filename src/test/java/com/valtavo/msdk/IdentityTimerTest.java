/*
 * Seeds the per-account identity counter just under its limit before login. It then waits for the
 * timer to open BrowserActivity on the forced identity page with is_close_view false. Finally it
 * checks the counter stopped at 3600.
 */
package com.valtavo.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valtavo.msdk.backend.XiPuBackend;
import com.valtavo.msdk.ui.BrowserActivity;
import com.valtavo.msdk.util.SPUtil;

import org.junit.Test;

public class IdentityTimerTest extends LoggedInHarness {

    @Test
    public void timerOpensTheForcedIdentityPageWhenTheCounterReachesTheLimit() {
        startSdk();
        String openid = XiPuBackend.addAccount("timer01", "pwd123");
        String key = "xp_show_identity_" + openid;
        // The key is per openid; 3598 leaves two ticks before the limit.
        SPUtil.getInstance().put(key, 3598);
        login("timer01", "pwd123");
        waitFor(() -> callback.events.contains("loginSuccess"));

        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(XiPuBackend.FORCE_IDENTITY_PAGE_URL, page.getStringExtra("url"));
        // The default is true, so a missing extra fails the check.
        assertFalse(page.getBooleanExtra("is_close_view", true));
        // 3598 -> 3599 -> 3600, 到 3600 才打开
        assertEquals(3600, SPUtil.getInstance().get(key, 0));
    }
}
