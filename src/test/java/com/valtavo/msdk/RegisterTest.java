/*
 * Tests both registration routes from the login dialog: a one-key account with a backend-made
 * name, and a phone account confirmed by an SMS code. Each route ends in a success dialog whose
 * cancel-id button releases loginSuccess with is_newuser true, and confirmSuccess checks this
 * against the expected total of events. The field d is switched to whichever dialog is showing, so
 * text and tap always act on the current one.
 */
package com.valtavo.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.startobj.util.common.SOCommonUtil;
import com.valtavo.msdk.backend.XiPuBackend;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.custom.dialog.XiPuDialog;
import com.valtavo.msdk.custom.dialog.XiPuLoadingProgressDialog;
import com.valtavo.msdk.custom.dialog.XiPuLoginDialog;
import com.valtavo.msdk.custom.dialog.XiPuRegisterDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends SdkHarness {

    private Dialog d;

    private String text(String id) {
        return ((EditText) view(d, id)).getText().toString();
    }

    private void tap(String id) {
        view(d, id).performClick();
    }

    /** 注册成功的提示框, 点确定后游戏收到 loginSuccess */
    private void confirmSuccess(int logins) {
        // The button with the cancel id is the one that releases loginSuccess. logins is the
        // expected total; for example, 2 on the second registration puts the new event at index 1.
        d = showing(XiPuDialog.class);
        tap("xp_btn_dialog_cancel");
        waitFor(() -> callback.events.size() == logins);
        assertEquals("loginSuccess", callback.events.get(logins - 1));
        assertEquals(true, callback.loginData.get("is_newuser"));
    }

    @Test
    public void oneKeyThenPhoneRegistrationLogIn() {
        startSdk();
        XiPuSDK.getInstance().login(activity);
        d = showing(XiPuLoginDialog.class);

        // 一键注册: 账号模式, 随机账号由后端给出
        tap("xp_tv_login_onekey_register");
        d = showing(XiPuRegisterDialog.class);
        assertEquals(View.VISIBLE, view(d, "xp_layout_login_register_account").getVisibility());
        assertEquals(View.GONE, view(d, "xp_layout_login_register_phone").getVisibility());
        // The random account arrives from the backend after the dialog shows, so the test waits
        // for the field to fill before reading both values.
        waitFor(() -> !text("xp_et_register_account").isEmpty());
        String account = text("xp_et_register_account");
        String password = text("xp_et_register_password");
        assertEquals(1, XiPuBackend.hits(XiPuConfigInfo.CREATE_RANDOM_ACCOUNT).size());
        // 未勾选协议: 只提示
        tap("xp_tv_register_account_register");
        // Without the protocol box ticked, only a toast appears. The single register hit recorded
        // below is the attempt made after ticking it.
        assertEquals(SOCommonUtil.S(activity, "xp_tip_agree_protocol"), ShadowToast.getTextOfLatestToast());
        tap("xp_cb_register_account_agree_protocol");
        tap("xp_tv_register_account_register");
        confirmSuccess(1);
        // The backend stored exactly the password the dialog showed.
        assertEquals(password, XiPuBackend.passwordOf(account));
        assertEquals(1, XiPuBackend.hits(XiPuConfigInfo.REGISTERACCOUNT_URL).size());

        // 手机注册: 发验证码, 填短信里的验证码
        XiPuSDK.getInstance().login(activity);
        d = showing(XiPuLoginDialog.class);
        tap("xp_tv_login_phone_register");
        d = showing(XiPuRegisterDialog.class);
        assertEquals(View.VISIBLE, view(d, "xp_layout_login_register_phone").getVisibility());
        assertEquals(View.GONE, view(d, "xp_layout_login_register_account").getVisibility());
        String phone = "13812345678";
        ((EditText) view(d, "xp_et_register_phone")).setText(phone);
        // Tapping send code shows a loading dialog, which is inspected right away, before the code
        // arrives.
        tap("xp_tv_register_sendcode");
        // 发验证码的加载框可取消, 尽管之前的加载框不可取消
        assertTrue(shadowOf(shown(XiPuLoadingProgressDialog.class)).isCancelable());
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        String code = XiPuBackend.lastVerifyCode(phone);
        ((EditText) view(d, "xp_ed_register_phonepwd")).setText("phonepw1");
        tap("xp_cb_register_phone_agree_protocol");
        // 错的验证码: 服务器的原话, 不登录
        ((EditText) view(d, "xp_et_register_code")).setText(code + "1");
        // A digit added to the right code makes it wrong. The event count then stays at 1 and the
        // dialog stays open.
        tap("xp_tv_register_phone_register");
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, callback.events.size());
        assertTrue(d.isShowing());
        ((EditText) view(d, "xp_et_register_code")).setText(code);
        tap("xp_tv_register_phone_register");
        confirmSuccess(2);
        // The phone number serves as the account name when looking up the stored password.
        assertEquals("phonepw1", XiPuBackend.passwordOf(phone));
        String queries = XiPuBackend.queries().toString(); // 密码不在 URL 里
        assertFalse(queries.contains(password) || queries.contains("phonepw1"));
    }
}
