/*
 * Logs an account in, shows the change-password dialog directly, and makes three submissions
 * through it: mismatched new passwords, a wrong old password, then a correct one. Each step checks
 * the toast, the backend's stored password and the game's callback events. fill overwrites only
 * the fields it names, so text typed in an earlier step carries into the later ones. A final login
 * shows that the saved account now holds the new password.
 */
package com.valtavo.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.startobj.util.common.SOCommonUtil;
import com.valtavo.msdk.backend.XiPuBackend;
import com.valtavo.msdk.callback.XiPuDialogCallback;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.custom.dialog.XiPuChangePawDialog;
import com.valtavo.msdk.custom.dialog.XiPuLoginDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class ChangePasswordDialogTest extends LoggedInHarness {

    private Dialog d;

    /**
     * Takes alternating view id and text arguments; an odd count throws on the last missing text.
     */
    private void fill(String... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) view(d, idsAndTexts[i])).setText(idsAndTexts[i + 1]);
        }
    }

    @Test
    public void changesPasswordAtBackendAndRefusesWrongOldOne() {
        XiPuBackend.addAccount("hero02", "oldpass1");
        startSdk();
        login("hero02", "oldpass1");
        waitFor(() -> callback.events.contains("loginSuccess"));

        // SDK 里没有入口打开它, 游戏直接显示
        List<String> result = new ArrayList<>();
        // result records which dialog callback fires.
        d = new XiPuChangePawDialog(activity, new XiPuDialogCallback() {
            @Override
            public void onCancel() {
                result.add("cancel");
            }

            @Override
            public void onConfirm() {
                result.add("confirm");
            }
        });
        d.show();
        // 两次新密码不一致: 只提示
        fill("xp_old_paw", "oldpass1", "xp_et_new_paw", "newpass2", "xp_ed_sure_new_paw", "newpass3");
        view(d, "xp_tv_confirm_change_paw").performClick();
        assertEquals(SOCommonUtil.S(activity, "xp_tip_new_password_inconsistent"),
                ShadowToast.getTextOfLatestToast());
        // 原密码错: 服务器的原话
        fill("xp_old_paw", "wrong111", "xp_ed_sure_new_paw", "newpass2");
        view(d, "xp_tv_confirm_change_paw").performClick();
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("oldpass1", XiPuBackend.passwordOf("hero02"));
        // A single request in total: the mismatched submit was refused before reaching the
        // backend.
        assertEquals(1, XiPuBackend.hits(XiPuConfigInfo.CHANGE_PASSWORD).size());
        assertTrue(d.isShowing());
        // A wrong old password neither closes the dialog nor logs the player out.
        assertEquals(List.of("loginSuccess"), callback.events);

        // Only the old password is corrected; both new-password fields still hold newpass2.
        fill("xp_old_paw", "oldpass1");
        view(d, "xp_tv_confirm_change_paw").performClick();
        waitFor(() -> callback.events.contains("changeAccount"));
        assertEquals("密码修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("newpass2", XiPuBackend.passwordOf("hero02"));
        // Neither password appears in any logged query string, so both travel outside the URL.
        String queries = XiPuBackend.queries().toString(); // 密码不在 URL 里
        assertFalse(queries.contains("oldpass1") || queries.contains("newpass2"));
        assertFalse(d.isShowing());
        assertEquals(List.of("confirm"), result);

        // 重新登录: 保存的账号已是新密码
        XiPuSDK.getInstance().login(activity);
        d = showing(XiPuLoginDialog.class);
        assertEquals("newpass2", ((EditText) view(d, "xp_et_login_password")).getText().toString());
        view(d, "xp_tv_login_now_login").performClick();
        // The third event follows the first loginSuccess and the changeAccount.
        waitFor(() -> callback.events.size() == 3);
        assertEquals("loginSuccess", callback.events.get(2));
    }
}
