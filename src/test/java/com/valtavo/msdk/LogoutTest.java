package com.valtavo.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtavo.msdk.backend.XiPuBackend;
import com.valtavo.msdk.util.ParamUtil;

import org.junit.Test;

import java.util.List;

public class LogoutTest extends SdkHarness {

    private int balls() {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount();
    }

    @Test
    public void logoutHidesTheBallTellsTheGameAndEndsTheSession() {
        startSdk();
        XiPuBackend.addAccount("out01", "pwd123");
        XiPuSDK.getInstance().login(activity);
        Dialog d = latestDialog();
        ((TextView) view(d, "xp_et_login_username")).setText("out01");
        ((TextView) view(d, "xp_et_login_password")).setText("pwd123");
        view(d, "xp_tv_login_now_login").performClick();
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
