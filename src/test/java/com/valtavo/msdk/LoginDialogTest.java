/*
 * Drives the SDK's login dialog against the test backend and checks input rules, saved accounts,
 * the password toggle and a config list that the title opens. The helpers open the dialog, fill
 * its fields by resource id name and click the login button. loginOk waits for a new callback
 * event, which must be loginSuccess, and the dialog must then be closed. The one test depends on
 * its order of steps: a successful login has to come before reopening, because later steps expect
 * the last account to be filled in and both accounts to be listed.
 */
package com.valtavo.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.startobj.util.common.SOCommonUtil;
import com.valtavo.msdk.backend.XiPuBackend;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.custom.dialog.XiPuLoginDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class LoginDialogTest extends SdkHarness {

    /**
     * The dialog under test. Each openLogin replaces it, so the helpers always work on the newest
     * login dialog.
     */
    private Dialog d;

    /**
     * Asks the SDK to log in, then waits until the newest dialog is a showing login dialog. The
     * wait covers a dialog that appears only after login returns.
     */
    private void openLogin() {
        XiPuSDK.getInstance().login(activity);
        waitFor(() -> latestDialog() instanceof XiPuLoginDialog && latestDialog().isShowing());
        d = latestDialog();
    }

    private EditText field(String id) {
        return view(d, id);
    }

    private void login(String name, String password) {
        field("xp_et_login_username").setText(name);
        field("xp_et_login_password").setText(password);
        view(d, "xp_tv_login_now_login").performClick();
    }

    /**
     * Records the event count before clicking, so only this attempt's event is checked. For
     * example, with one earlier loginSuccess, n is 1 and the new event must be at index 1.
     */
    private void loginOk(String name, String password) {
        int n = callback.events.size();
        login(name, password);
        waitFor(() -> callback.events.size() > n);
        assertEquals("loginSuccess", callback.events.get(n));
        assertFalse(d.isShowing());
    }

    /**
     * Builds the adapter's view for position i with no recycled view. Clicks on it reach only the
     * listeners the adapter sets inside getView, not any set on the ListView itself.
     */
    private View row(String listId, int i) {
        ListView lv = view(d, listId);
        return lv.getAdapter().getView(i, null, lv);
    }

    /**
     * Collects the user-name text of every adapter row, in adapter order, which gives the saved
     * account names as the dialog lists them.
     */
    private List<String> savedNames(String listId) {
        ListView lv = view(d, listId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            names.add(((TextView) row(listId, i).findViewById(SOCommonUtil.getRes4Id(activity,
                    "xp_item_user_name"))).getText().toString());
        }
        return names;
    }

    @Test
    public void loginRulesSavedAccountsShowPasswordAndConfigList() throws Exception {
        // Both accounts exist before the SDK starts. Only the first one's openid is kept, for
        // checking the login data.
        String openid = XiPuBackend.addAccount("player01", "secret01");
        XiPuBackend.addAccount("player02", "secret02");
        startSdk();
        openLogin();

        // 空账号 / 空密码: 只提示, 不发请求
        login("", "secret01");
        // The empty name is rejected with the resource string message. The later count of exactly
        // one login request shows that neither empty case reached the server.
        assertEquals(SOCommonUtil.S(activity, "xp_tip_username_empty"), ShadowToast.getTextOfLatestToast());
        login("player01", "");
        assertEquals(SOCommonUtil.S(activity, "xp_tip_password_empty"), ShadowToast.getTextOfLatestToast());
        // 密码错误: 提示服务器的原话, 没有 loginSuccess
        login("player01", "wrong99");
        // The wrong-password answer arrives asynchronously, so the test waits for a toast carrying
        // the server's message unchanged.
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The one hit is the wrong-password attempt.
        assertEquals(1, XiPuBackend.hits(XiPuConfigInfo.LOGIN_URL).size());
        assertTrue(callback.events.isEmpty());
        assertTrue(d.isShowing());

        loginOk("player01", "secret01");
        assertFalse(XiPuBackend.queries().toString().contains("secret01")); // 密码不在 URL 里
        assertEquals(openid, callback.loginData.get("openid"));
        // is_newuser is false for an account that existed before login. After registration it is
        // true instead.
        assertEquals(false, callback.loginData.get("is_newuser"));
        assertEquals("0", callback.loginData.get("identity_status"));

        // 再次登录: 上次的账号已填好; 换一个账号登录后列表里有两个
        openLogin();
        // Both the name and the password of the last successful account are filled back in.
        assertEquals("player01", field("xp_et_login_username").getText().toString());
        assertEquals("secret01", field("xp_et_login_password").getText().toString());
        loginOk("player02", "secret02");
        openLogin();
        View listRoot = view(d, "xp_lv_login_list_root");
        // The saved-account list starts collapsed, and the dropdown button expands it.
        assertEquals(View.GONE, listRoot.getVisibility());
        view(d, "xp_ib_login_userlist").performClick();
        assertEquals(View.VISIBLE, listRoot.getVisibility());
        // The expected order is player01 then player02, even though player02 logged in most
        // recently.
        assertEquals(List.of("player01", "player02"), savedNames("xp_lv_login_userlist"));
        // 点一行: 填入该账号, 列表收起
        row("xp_lv_login_userlist", 0).performClick();
        assertEquals("player01", field("xp_et_login_username").getText().toString());
        assertEquals("secret01", field("xp_et_login_password").getText().toString());
        assertEquals(View.GONE, listRoot.getVisibility());
        // 删除 player01: 输入框清空
        view(d, "xp_ib_login_userlist").performClick();
        // Deleting player01, the account currently in the fields, leaves only player02 in the list
        // and empties the name field.
        row("xp_lv_login_userlist", 0).findViewById(SOCommonUtil.getRes4Id(activity, "xp_item_user_delete"))
                .performClick();
        assertEquals(List.of("player02"), savedNames("xp_lv_login_userlist"));
        assertEquals("", field("xp_et_login_username").getText().toString());

        // 显示/隐藏密码
        EditText pwd = field("xp_et_login_password");
        // The password field starts masked, and each showpwd click flips the masking.
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        view(d, "xp_ib_login_showpwd").performClick();
        assertFalse(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        view(d, "xp_ib_login_showpwd").performClick();
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);

        // 标题点五次: 配置列表; 点一行复制其值
        View configRoot = view(d, "xp_lv_login_list_config_root");
        // Four title clicks leave the config list hidden and the fifth shows it, so the count
        // needed is exactly five.
        for (int i = 0; i < 4; i++) {
            view(d, "xp_tv_login_title_name").performClick();
        }
        assertEquals(View.GONE, configRoot.getVisibility());
        view(d, "xp_tv_login_title_name").performClick();
        assertEquals(View.VISIBLE, configRoot.getVisibility());
        ListView config = view(d, "xp_lv_login_userconfig");
        // Config items are plain strings. The loop scans them until one begins with app_id.
        int appIdRow = 0;
        while (!((String) config.getAdapter().getItem(appIdRow)).startsWith("app_id")) {
            appIdRow++;
        }
        row("xp_lv_login_userconfig", appIdRow).performClick();
        // Clicking that row copies only its value, the default app id, to the clipboard.
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(XiPuBackend.DEFAULT_APP_ID, clip.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
