/*
 * Drives the SDK through every activity callback and checks that the floating ball goes away on
 * stop and returns on resume. It also checks that onDestroy closes an open dialog, removes the
 * ball and stops heartbeats. The second test destroys the activity, builds a new one, and checks
 * that the next login's dialogs sit on the new activity.
 */
package com.valtavo.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;

import com.valtavo.msdk.backend.XiPuBackend;
import com.valtavo.msdk.custom.dialog.XiPuLoadingProgressDialog;
import com.valtavo.msdk.custom.dialog.XiPuLoginDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

public class LifecycleTest extends LoggedInHarness {

    @Test
    public void stopHidesResumeShowsTheBallAndDestroyCleansUp() throws Exception {
        // A 1 s heartbeat lets the stopped-thread check after onDestroy finish within seconds.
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
        // The ball appears once a role has logged in.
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
        // At 1 s per beat, two more beats within 4 s would mean the thread still runs; one beat
        // already in flight is allowed, hence beats + 2.
        assertFalse(XiPuBackend.awaitHits(XiPuBackend.HEARTBEAT_URL, beats + 2, 4000));
    }

    @Test
    public void loginAfterTheActivityIsRecreatedShowsItsDialogsOnTheNewActivity() {
        login();
        XiPuSDK.getInstance().onDestroy(activity);

        // Replaces the harness activity, so startSdk and login below use the new one.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        startSdk();
        login("player1", "secret1");
        waitFor(() -> Collections.frequency(callback.events, "loginSuccess") == 2);
        assertSame(activity, lastActivityOf(XiPuLoginDialog.class));
        assertSame(activity, lastActivityOf(XiPuLoadingProgressDialog.class));
    }

    /**
     * Finds the last shown dialog of the type and returns the base context its ContextWrapper
     * wraps; if none was shown, found stays null and this throws NullPointerException.
     */
    private static Object lastActivityOf(Class<? extends Dialog> type) {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Keeps overwriting, so the last match in show order wins.
            found = type.isInstance(dialog) ? dialog : found;
        }
        return ((ContextWrapper) found.getContext()).getBaseContext();
    }
}
