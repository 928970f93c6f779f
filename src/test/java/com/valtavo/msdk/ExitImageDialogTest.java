/*
 * With the backend's quit image on, exitShow shows the image dialog at once and fills its image
 * later. Its "continue" button only dismisses the dialog. A second exitShow's "quit" button
 * delivers exit to the game.
 */
package com.valtavo.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.valtavo.msdk.backend.XiPuBackend;
import com.valtavo.msdk.custom.dialog.XiPuWithImageDialog;

import org.junit.Test;

public class ExitImageDialogTest extends SdkHarness {

    @Test
    public void continueDismissesAndQuitEndsInExit() {
        // Turned on before startSdk, so the config fetched there carries a quit image.
        XiPuBackend.setQuitImage(true);
        startSdk();
        XiPuSDK.getInstance().exitShow();
        assertTrue(latestDialog() instanceof XiPuWithImageDialog && latestDialog().isShowing());
        // shown at once; the image comes after (not fetched on the main thread)
        ImageView image = view(latestDialog(), "xp_dialog_image");
        assertNull(image.getDrawable());
        waitFor(() -> image.getDrawable() != null);
        assertEquals("继续游戏", latestText("xp_btn_dialog_cancel"));
        view(latestDialog(), "xp_btn_dialog_cancel").performClick();
        waitFor(() -> !latestDialog().isShowing());
        assertFalse(callback.events.contains("exit"));

        // Shown again after the dismissal; this time the test takes the quit path.
        XiPuSDK.getInstance().exitShow();
        assertEquals("退出游戏", latestText("xp_btn_dialog_confirm"));
        view(latestDialog(), "xp_btn_dialog_confirm").performClick();
        waitFor(() -> callback.events.contains("exit"));
    }
}
