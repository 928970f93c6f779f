/*
 * Builds LoginActivity directly and taps its views by resource name. The first test covers one-key
 * registration followed by a login with the saved account. The second covers phone registration
 * while the config is missing and the report flag is on. The third checks that an agreement whose
 * body tag has attributes is still shown. screen holds whichever LoginActivity the test built
 * last, and v and text read from it.
 */
package com.valtavo.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.startobj.util.common.SOCommonUtil;
import com.valtavo.msdk.backend.XiPuBackend;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.custom.dialog.XiPuDialog;
import com.valtavo.msdk.ui.LoginActivity;
import com.valtavo.msdk.util.ParamUtil;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

// 测试之间 SDK 的静态状态仍在: 前一个测试保存的账号会留给后一个
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginActivityTest extends SdkHarness {

    private Activity screen;

    /**
     * Looks up the view through the id that getRes4Id returns for the name.
     */
    private View v(String id) {
        return screen.findViewById(SOCommonUtil.getRes4Id(screen, id));
    }

    private String text(String id) {
        return ((EditText) v(id)).getText().toString();
    }

    @Test
    public void oneKeyRegisterPageThenLoginWithTheSavedAccount() {
        startSdk();
        screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The screen opens on the main login layout.
        assertEquals(View.VISIBLE, v("xp_layout_login_main").getVisibility());

        // 一键注册: 切到账号注册页, 随机账号由后端给出
        v("xp_tv_login_onekey_register").performClick();
        assertEquals(View.GONE, v("xp_layout_login_main").getVisibility());
        assertEquals(View.VISIBLE, v("xp_layout_login_register_account").getVisibility());
        assertEquals(View.VISIBLE, v("xp_ib_login_back_newgame_back").getVisibility());
        // The random account arrives asynchronously from the backend, so the test waits until the
        // field is filled.
        waitFor(() -> !text("xp_et_register_account").isEmpty());
        String account = text("xp_et_register_account");
        String password = text("xp_et_register_password");
        // Ticks the agreement box before registering.
        v("xp_cb_register_account_agree_protocol").performClick();
        v("xp_tv_register_account_register").performClick();
        waitFor(() -> latestDialog() instanceof XiPuDialog && latestDialog().isShowing());
        Dialog success = latestDialog();
        assertEquals(password, XiPuBackend.passwordOf(account));
        // No login event is sent until the success dialog is dismissed.
        assertTrue(callback.events.isEmpty());
        view(success, "xp_btn_dialog_cancel").performClick();
        waitFor(() -> callback.events.size() == 1);
        assertEquals("loginSuccess", callback.events.get(0));
        assertEquals(true, callback.loginData.get("is_newuser"));
        // A successful login finishes the activity.
        assertTrue(screen.isFinishing());

        // 下次打开: 保存的账号已填好, 一键注册不再允许, 直接登录
        screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The new screen is prefilled with the account saved by the registration.
        assertEquals(account, text("xp_et_login_username"));
        assertEquals(password, text("xp_et_login_password"));
        // One-key registration is now refused with the hint toast, and the screen stays on the
        // main layout.
        v("xp_tv_login_onekey_register").performClick();
        assertEquals(SOCommonUtil.S(screen, "xp_one_key_hint"), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, v("xp_layout_login_main").getVisibility());
        v("xp_tv_login_now_login").performClick();
        waitFor(() -> callback.events.size() == 2);
        assertEquals("loginSuccess", callback.events.get(1));
        assertEquals(false, callback.loginData.get("is_newuser"));
        // A single random-account request across both screens: the refused tap never reached the
        // backend.
        assertEquals(1, XiPuBackend.hits(XiPuConfigInfo.CREATE_RANDOM_ACCOUNT).size());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void phoneRegistrationWithAReportFlagLogsInWhileTheConfigIsMissing() {
        startSdk();
        // Clears the fetched config, so registration must work without it.
        ParamUtil.setConfigModel(null); // 配置未取到
        XiPuBackend.setYsdkReport(true);
        screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        v("xp_tv_login_phone_register").performClick();
        ((EditText) v("xp_et_register_phone")).setText("13800138001");
        v("xp_tv_register_sendcode").performClick();
        // Waits until the backend has issued a code, then types that code.
        waitFor(() -> XiPuBackend.lastVerifyCode("13800138001") != null);
        ((EditText) v("xp_et_register_code")).setText(XiPuBackend.lastVerifyCode("13800138001"));
        ((EditText) v("xp_ed_register_phonepwd")).setText("pwd123");
        v("xp_cb_register_phone_agree_protocol").performClick();
        v("xp_tv_register_phone_register").performClick();
        waitFor(() -> latestDialog() instanceof XiPuDialog && latestDialog().isShowing());
        view(latestDialog(), "xp_btn_dialog_cancel").performClick();
        waitFor(() -> callback.events.contains("loginSuccess"));
        assertEquals(true, callback.loginData.get("is_newuser"));
    }

    @Test
    public void agreementWhoseBodyTagHasAttributesIsShown() {
        startSdk();
        // The backend serves an agreement whose body tag carries attributes; its text must still
        // be extracted.
        XiPuBackend.setAgreementBodyStyle(true);
        screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        v("xp_tv_login_onekey_register").performClick();
        // The agreement link on the account register page opens the agreement layout, which fills
        // asynchronously.
        v("xp_tv_register_account_agree_protocol2").performClick();
        waitFor(() -> v("xp_layout_login_user_agreement").getVisibility() == View.VISIBLE);
        assertTrue(((TextView) v("xp_user_agreement_content")).getText().toString().contains("欢迎使用本游戏服务"));
    }
}
