/*
 * Checks that logout after a role login removes the floating ball, reports changeAccount after
 * loginSuccess, and clears ParamUtil's started flag. The ball appears only after loginRole, so the
 * test waits for it before logging out.
 */
package com.valtavo.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.valtavo.msdk.backend.XiPuBackend;
import com.valtavo.msdk.util.ParamUtil;

import org.junit.Test;

import java.util.List;

public class LogoutTest extends LoggedInHarness {

    @Test
    public void logoutHidesTheBallTellsTheGameAndEndsTheSession() {
        startSdk();
        XiPuBackend.addAccount("out01", "pwd123");
        login("out01", "pwd123");
        waitFor(() -> callback.events.contains("loginSuccess"));
        XiPuSDK.getInstance().loginRole(activity, role("1"));
        waitFor(() -> balls() == 1);
        assertTrue(ParamUtil.isIsStart());

        XiPuSDK.getInstance().logout();
        assertEquals(0, balls());
        assertEquals(List.of("loginSuccess", "changeAccount"), callback.events);
        assertFalse(ParamUtil.isIsStart());
    }
}
