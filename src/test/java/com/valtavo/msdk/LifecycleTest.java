package com.valtavo.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.valtavo.msdk.backend.XiPuBackend;

import org.junit.Test;

public class LifecycleTest extends LoggedInHarness {

    @Test
    public void stopHidesResumeShowsTheBallAndDestroyCleansUp() throws Exception {
        XiPuBackend.setStatusInterval(1);
        XiPuSDK sdk = XiPuSDK.getInstance();
        sdk.onCreate(activity, activity.getIntent());
        startSdk();
        sdk.onStart();
        // 已实名的成年账号: 心跳不弹防沉迷, 不启动实名计时
        XiPuBackend.addAccount("life01", "pwd123", null, "110101199001011234");
        login("life01", "pwd123");
        waitFor(() -> callback.events.contains("loginSuccess"));
        sdk.loginRole(activity, role("1"));
        waitFor(() -> balls() == 1);

        sdk.onPause(activity);
        sdk.onStop(activity);
        waitFor(() -> balls() == 0);
        sdk.onRestart(activity);
        sdk.onStart();
        sdk.onResume(activity);
        waitFor(() -> balls() == 1);
        sdk.onNewIntent(new Intent());

        assertTrue(XiPuBackend.awaitHits(XiPuBackend.HEARTBEAT_URL, 1, 20000));
        sdk.exitShow();
        Dialog exit = latestDialog();
        assertTrue(exit.isShowing());
        sdk.onDestroy(activity);
        assertFalse(exit.isShowing());
        assertEquals(0, balls());
        // 心跳线程已停 (间隔 1 s, 至多一个已在途)
        int beats = XiPuBackend.hits(XiPuBackend.HEARTBEAT_URL).size();
        assertFalse(XiPuBackend.awaitHits(XiPuBackend.HEARTBEAT_URL, beats + 2, 4000));
    }
}
