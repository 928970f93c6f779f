/*
 * Checks that, with no quit image configured, exitShow shows the plain XiPuDialog with the default
 * question, and that its confirm button delivers exit to the game.
 */
package com.valtavo.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.valtavo.msdk.custom.dialog.XiPuDialog;

import org.junit.Test;

/** The config (fetched once per process) has no quit_config; ExitImageDialogTest has one. */
public class ExitDialogTest extends SdkHarness {

    @Test
    public void plainDialogConfirmEndsInExit() {
        startSdk();
        XiPuSDK.getInstance().exitShow();
        assertTrue(latestDialog() instanceof XiPuDialog && latestDialog().isShowing());
        assertEquals("确定要退出游戏吗？", latestText("xp_tv_dialog_content"));
        view(latestDialog(), "xp_btn_dialog_confirm").performClick();
        waitFor(() -> callback.events.contains("exit"));
    }
}
