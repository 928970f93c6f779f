/*
 * With xp_use_splash set, welcome() starts WelcomeActivity, and resuming the game starts nothing
 * while it is up. After three seconds of looper time it finishes, and the next onResume runs
 * start-up, seen as one upgrade check and a loaded config.
 */
package com.valtavo.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.valtavo.msdk.backend.XiPuBackend;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.ui.WelcomeActivity;
import com.valtavo.msdk.util.ParamUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class WelcomeTest extends SdkHarness {

    @Test
    public void splashHoldsStartUpUntilItIsGone() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("xp_use_splash", true);
        grantPermissions();
        XiPuSDK.getInstance().init(activity, callback, 0);
        XiPuSDK.getInstance().welcome(activity, 0);
        Intent splash = shadowOf(activity).getNextStartedActivity();
        // The null guard turns a missing start into a plain mismatch instead of a
        // NullPointerException.
        assertEquals(WelcomeActivity.class.getName(), splash == null ? null : splash.getComponent().getClassName());

        // while the splash is up, resuming the game starts nothing
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, splash).setup().get();
        XiPuSDK.getInstance().onResume(activity);
        waitFor(() -> true);
        assertEquals(0, XiPuBackend.hits(XiPuConfigInfo.UPGRADE_URL).size());

        // after 3 s it finishes; the game's next onResume goes on with start-up
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(welcome.isFinishing());
        XiPuSDK.getInstance().onResume(activity);
        waitFor(() -> ParamUtil.getConfigModel() != null);
        assertEquals(1, XiPuBackend.hits(XiPuConfigInfo.UPGRADE_URL).size());
    }
}
