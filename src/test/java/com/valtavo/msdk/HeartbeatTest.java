/*
 * Waits for real heartbeat requests to the fake backend and checks the anti-addiction dialogs that
 * follow them. An adult account with no identity gets a warning whose button only dismisses it. A
 * minor's alert ends the game with exit. The second test checks that heartbeats are sent again
 * after onDestroy and a fresh start.
 */
package com.valtavo.msdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.valtavo.msdk.backend.XiPuBackend;
import com.valtavo.msdk.custom.dialog.XiPuDialog;
import com.valtavo.msdk.util.ParamUtil;

import org.junit.Test;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class HeartbeatTest extends LoggedInHarness {

    /** 下一次心跳带来的防沉迷对话框 (首次心跳在启动约 10 s 后) */
    private Dialog alert(String text) throws InterruptedException {
        // Counts the beats already seen, so the dialog must follow a new beat; waits up to 20 s
        // for it.
        int beats = XiPuBackend.hits(XiPuBackend.HEARTBEAT_URL).size();
        assertTrue(XiPuBackend.awaitHits(XiPuBackend.HEARTBEAT_URL, beats + 1, 20000));
        waitFor(() -> latestDialog() instanceof XiPuDialog && latestDialog().isShowing()
                && latestText("xp_tv_dialog_content").contains(text));
        return latestDialog();
    }

    @Test
    public void heartbeatWarnsAnAccountWithoutIdentityAndSendsAMinorOff() throws Exception {
        startSdk();
        XiPuBackend.addAccount("hb_adult", "pwd123");
        // The identity string is a six-digit prefix, a yyyyMMdd birth date ten years back, and
        // four more digits, making hb_minor a minor.
        String birth = LocalDate.now().minusYears(10).format(DateTimeFormatter.BASIC_ISO_DATE);
        XiPuBackend.addAccount("hb_minor", "pwd123", null, "110101" + birth + "0014");

        login("hb_adult", "pwd123");
        waitFor(() -> callback.events.contains("loginSuccess"));
        Dialog d = alert("您尚未完成实名认证");
        view(d, "xp_btn_dialog_cancel").performClick();
        waitFor(() -> true);
        assertFalse(d.isShowing());
        assertFalse(callback.events.contains("exit"));

        XiPuSDK.getInstance().logout();
        login("hb_minor", "pwd123");
        // Index 2: the second loginSuccess, with one other event between it and the first.
        waitFor(() -> callback.events.lastIndexOf("loginSuccess") == 2);
        d = alert("未成年人");
        view(d, "xp_btn_dialog_cancel").performClick();
        // For a minor the same button ends the game: exit is sent and ParamUtil reports the SDK as
        // no longer started.
        waitFor(() -> callback.events.contains("exit"));
        assertFalse(ParamUtil.isIsStart());
    }

    @Test
    public void heartbeatStartedAgainAfterOnDestroySendsAgain() throws Exception {
        login();
        assertTrue(XiPuBackend.awaitHits(XiPuBackend.HEARTBEAT_URL, 1, 20000));
        XiPuSDK.getInstance().onDestroy(activity);
        // Counted after onDestroy, so only a beat sent after the restart satisfies the wait.
        int beats = XiPuBackend.hits(XiPuBackend.HEARTBEAT_URL).size();
        startSdk();
        assertTrue(XiPuBackend.awaitHits(XiPuBackend.HEARTBEAT_URL, beats + 1, 20000));
    }
}
