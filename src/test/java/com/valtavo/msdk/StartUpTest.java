/*
 * Without permissions, onResume opens PermissionsActivity instead of starting up. Once they are
 * granted, the next onResume checks for an upgrade once, loads the config, reports activation and
 * shows the login dialog that login() asked for earlier.
 */
package com.valtavo.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valtavo.msdk.backend.XiPuBackend;
import com.valtavo.msdk.custom.dialog.XiPuLoginDialog;
import com.valtavo.msdk.ui.PermissionsActivity;
import com.valtavo.msdk.util.ParamUtil;

import org.junit.Test;

public class StartUpTest extends SdkHarness {

    @Test
    public void permissionGateThenStartUpChainShowsTheRequestedLogin() throws Exception {
        XiPuSDK.getInstance().init(activity, callback, 0);
        XiPuSDK.getInstance().login(activity);
        XiPuSDK.getInstance().onResume(activity);
        // The condition already holds, so this only idles the main looper once.
        waitFor(() -> true);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), next.getComponent().getClassName());

        grantPermissions();
        XiPuSDK.getInstance().onResume(activity);
        waitFor(() -> latestDialog() instanceof XiPuLoginDialog && latestDialog().isShowing());
        assertEquals(XiPuBackend.DEFAULT_APP_ID, ParamUtil.getAppID());
        assertEquals(XiPuBackend.DEFAULT_APP_SECRET, ParamUtil.getAppsecret());
        assertTrue(ParamUtil.getConfigModel() != null);
        assertEquals(1, XiPuBackend.hits("sdk/upgrade").size());
        assertTrue(XiPuBackend.awaitHits("sdk/activate", 1, 10000));
        // XiPuBackend's activation answer gives "demo" when the request carries no channel.
        assertEquals("demo", ParamUtil.getChannel());
    }
}
