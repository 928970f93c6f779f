/*
 * Covers the two outcomes of the upgrade check during start-up. A newer version shows a dialog
 * whose button opens the download link, and start-up stops before the config is requested. A
 * refused check shows a retry dialog; once a later check succeeds, start-up goes on to the config.
 */
package com.valtavo.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valtavo.msdk.backend.XiPuBackend;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.util.ParamUtil;

import org.junit.Test;

public class UpgradeDialogTest extends SdkHarness {

    /**
     * Waits for a showing dialog with the given title, since the check's answer is handled on the
     * main looper.
     */
    private void start(String title) {
        grantPermissions();
        XiPuSDK.getInstance().init(activity, callback, 0);
        XiPuSDK.getInstance().onResume(activity);
        waitFor(() -> latestDialog() != null && latestDialog().isShowing() && title.equals(latestText("xp_tv_dialog_title")));
    }

    @Test
    public void newerVersionStopsStartUpAndItsButtonOpensTheDownload() {
        XiPuBackend.setUpgrade(true);
        start("发现新版本");
        // XiPuBackend answers with the sent version code plus one, so the number is matched with
        // \d+.
        assertTrue(latestText("xp_tv_dialog_content").matches("新版本\\(\\d+\\)已发布，请更新后继续游戏"));
        view(latestDialog(), "xp_btn_dialog_cancel").performClick();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertTrue(download.getDataString().matches(XiPuBackend.DOWNLOAD_URL + "game_\\d+\\.apk"));
        assertEquals(0, XiPuBackend.hits(XiPuConfigInfo.APPCONFIG_URL).size());
    }

    @Test
    public void failedCheckRetriesAndThenStartUpGoesOn() throws Exception {
        XiPuBackend.setUpgradeFail(true);
        start("检查更新");
        assertEquals("检查更新失败，请检查网络后重试", latestText("xp_tv_dialog_content"));
        assertEquals(0, XiPuBackend.hits(XiPuConfigInfo.APPCONFIG_URL).size());

        // Failure is turned off before the click, so the second check succeeds.
        XiPuBackend.setUpgradeFail(false);
        view(latestDialog(), "xp_btn_dialog_cancel").performClick();
        assertTrue(XiPuBackend.awaitHits(XiPuConfigInfo.UPGRADE_URL, 2, 10000));
        waitFor(() -> ParamUtil.getConfigModel() != null);
        assertEquals(1, XiPuBackend.hits(XiPuConfigInfo.APPCONFIG_URL).size());
    }
}
