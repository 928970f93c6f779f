/*
 * Resets a password through the login dialog's forgot-password path: the code is sent to the bound
 * phone, read back from the fake backend, and entered with a new password. The test then checks
 * that the backend stores the new password without it appearing in any URL. Back in the login
 * dialog, the phone is the username and the password is blank; the old password is refused and the
 * new one logs in as the same openid.
 */
package com.valtavo.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.valtavo.msdk.backend.XiPuBackend;
import com.valtavo.msdk.custom.dialog.XiPuDialog;
import com.valtavo.msdk.custom.dialog.XiPuForgetPwdDialog;
import com.valtavo.msdk.custom.dialog.XiPuLoginDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ForgetPasswordTest extends SdkHarness {

    private Dialog d;

    private EditText field(String id) {
        return view(d, id);
    }

    @Test
    public void codeToBoundPhoneSetsNewPasswordThenLoginWithIt() {
        String phone = "13900139000";
        // Binds the phone to hero01 so the phone reset finds that account; the returned openid is
        // checked after login.
        String openid = XiPuBackend.addAccount("hero01", "oldpass1", phone, null);
        startSdk();
        XiPuSDK.getInstance().login(activity);
        d = showing(XiPuLoginDialog.class);
        view(d, "xp_tv_login_forget_password").performClick();
        d = showing(XiPuForgetPwdDialog.class);

        field("xp_et_forget_phone").setText(phone);
        view(d, "xp_tv_forget_sendcode").performClick();
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The code comes straight from the fake backend instead of an SMS.
        field("xp_et_forget_code").setText(XiPuBackend.lastVerifyCode(phone));
        field("xp_ed_forget_phone_pwd").setText("newpass2");
        view(d, "xp_tv_forget_phone_confirm").performClick();
        // A success XiPuDialog follows, and the backend already holds the new password by then.
        d = showing(XiPuDialog.class);
        assertEquals("newpass2", XiPuBackend.passwordOf("hero01"));
        assertFalse(XiPuBackend.queries().toString().contains("newpass2")); // 新密码不在 URL 里

        // 确定后回到登录框, 账号栏是手机号, 密码栏空
        view(d, "xp_btn_dialog_cancel").performClick();
        d = showing(XiPuLoginDialog.class);
        assertEquals(phone, field("xp_et_login_username").getText().toString());
        assertEquals("", field("xp_et_login_password").getText().toString());
        field("xp_et_login_password").setText("oldpass1");
        view(d, "xp_tv_login_now_login").performClick();
        // The old password is now refused, and no event reaches the game.
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(callback.events.isEmpty());
        field("xp_et_login_password").setText("newpass2");
        view(d, "xp_tv_login_now_login").performClick();
        waitFor(() -> !callback.events.isEmpty());
        assertEquals("loginSuccess", callback.events.get(0));
        // Logging in by phone number resolves to hero01's openid.
        assertEquals(openid, callback.loginData.get("openid"));
    }
}
