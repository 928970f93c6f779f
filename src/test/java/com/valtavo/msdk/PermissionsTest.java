/*
 * Walks the SDK's permission screen through denial with a rationale, denial for good, and a grant.
 * init and onResume start PermissionsActivity, which the test builds from the started intent; the
 * screen then asks for SDK_PERMISSIONS. Each result is delivered with the original request code,
 * and the rationale flag set on the package manager decides which dialog follows.
 */
package com.valtavo.msdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.valtavo.msdk.backend.XiPuBackend;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.ui.PermissionsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class PermissionsTest extends SdkHarness {

    /**
     * One denial for each requested permission, three entries, matching the grant array below.
     */
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED,
            PackageManager.PERMISSION_DENIED};

    @Test
    public void asksAgainWhenDeniedSendsToSettingsWhenBlockedAndClosesOnceGranted() {
        XiPuSDK.getInstance().init(activity, callback, 0);
        XiPuSDK.getInstance().onResume(activity);
        waitFor(() -> true);
        PermissionsActivity screen = Robolectric.buildActivity(PermissionsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(SDK_PERMISSIONS, asked.requestedPermissions);

        // denied, may ask again: the help dialog's button asks once more
        for (String p : SDK_PERMISSIONS) {
            // A rationale flag of true means the user may still be asked, so the dialog's button
            // requests again. The new request replaces the last recorded one.
            shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        }
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, DENIED);
        String message = latestText("xp_tv_dialog_content");
        assertTrue(message, message.startsWith("当前应用缺少必要权限。"));
        view(latestDialog(), "xp_btn_dialog_cancel").performClick();
        assertTrue(asked != shadowOf(screen).getLastRequestedPermission());

        // denied for good: the dialog leads to the app's settings
        for (String p : SDK_PERMISSIONS) {
            // With the rationale off, the same button reads 去设置 and opens the app details
            // settings.
            shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(p, false);
        }
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, DENIED);
        assertEquals("去设置", latestText("xp_btn_dialog_cancel"));
        view(latestDialog(), "xp_btn_dialog_cancel").performClick();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(screen).getNextStartedActivity().getAction());
        // No upgrade request goes out while the permissions are missing.
        assertEquals(0, XiPuBackend.hits(XiPuConfigInfo.UPGRADE_URL).size());

        // granted: the screen closes
        grantPermissions();
        // The grant is applied before the granted result is delivered, and then the screen
        // finishes.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
                        PackageManager.PERMISSION_GRANTED});
        assertTrue(screen.isFinishing());
    }
}
