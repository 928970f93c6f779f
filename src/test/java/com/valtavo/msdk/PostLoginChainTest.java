/*
 * Tests the steps between a correct password and loginSuccess: the identity check, phone binding
 * and a notice, each of which must finish before the game is told. Dialog steps are found with
 * showing(...) and filled by resource id name. Notices open as activities started for a result,
 * and the chain goes on only when the game passes that result to onActivityResult. The notice
 * helper counts loginSuccess events across the whole test, so its logins argument rises by one per
 * call, with a logout in between.
 */
package com.valtavo.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.startobj.util.device.SODensityUtil;
import com.valtavo.msdk.backend.XiPuBackend;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.custom.dialog.XiPuBindPhoneDialog;
import com.valtavo.msdk.custom.dialog.XiPuDialog;
import com.valtavo.msdk.custom.dialog.XiPuIdentityDialog;
import com.valtavo.msdk.ui.ImageNotifyActivity;
import com.valtavo.msdk.ui.WebNotifyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Collections;
import java.util.List;

public class PostLoginChainTest extends LoggedInHarness {

    /**
     * Used both for the phone field and to look up the backend's last verify code.
     */
    private static final String PHONE = "13800138000";

    private static void text(Dialog d, String id, String text) {
        ((TextView) view(d, id)).setText(text);
    }

    @Test
    public void identityThenPhoneThenTextNoticeBeforeLoginSuccess() {
        startSdk();
        XiPuBackend.addAccount("chain01", "pwd123");
        // With all three flags on, the expected order is identity, then phone, then the text
        // notice.
        XiPuBackend.setNeedIdentity(true);
        XiPuBackend.setNeedBind(true);
        XiPuBackend.setAnnouncement("txt");
        login("chain01", "pwd123");

        Dialog d = showing(XiPuIdentityDialog.class);
        text(d, "xp_et_bind_identity_name", "张三");
        text(d, "xp_et_bind_identity_card", "11010119900101123X");
        view(d, "xp_tv_bind_identity_confirm").performClick();
        d = showing(XiPuBindPhoneDialog.class);
        // The identity form reached the backend with the entered card number before the phone
        // dialog appeared.
        assertEquals("11010119900101123X", XiPuBackend.hits(XiPuConfigInfo.BINDIDENTITY).get(0).get("identity_no"));

        text(d, "xp_et_bind_phone", PHONE);
        view(d, "xp_tv_bind_sendcode").performClick();
        // The code is sent asynchronously, and reading it before the backend records it would give
        // null.
        waitFor(() -> XiPuBackend.lastVerifyCode(PHONE) != null);
        text(d, "xp_et_bind_code", XiPuBackend.lastVerifyCode(PHONE));
        view(d, "xp_tv_bind_phone_confirm").performClick();
        d = showing(XiPuDialog.class);
        assertEquals(PHONE, XiPuBackend.hits(XiPuConfigInfo.BINDPHONE_URL).get(0).get("phone"));
        // Still no event after binding, because the notice is still pending.
        assertTrue(callback.events.isEmpty());

        // The text notice is a plain XiPuDialog. Only its confirm releases loginSuccess, and
        // identity_status is 1 after the identity step.
        assertTrue(((TextView) view(d, "xp_tv_dialog_content")).getText().toString().contains("欢迎回来"));
        view(d, "xp_btn_dialog_confirm").performClick();
        assertFalse(d.isShowing());
        assertEquals(List.of("loginSuccess"), callback.events);
        assertEquals("1", callback.loginData.get("identity_status"));
    }

    @Test
    public void imageAndWebNoticesResumeTheChainWhenTheGameForwardsTheirResult() {
        startSdk();
        XiPuBackend.addAccount("chain02", "pwd123");
        // The first notice expects one loginSuccess in total. The logout lets a second login
        // report a second one.
        notice("img", ImageNotifyActivity.class, 14001, 1);
        XiPuSDK.getInstance().logout();
        WebView web = content(notice("html", WebNotifyActivity.class, 14002, 2), "xp_notify_wv_content");
        // The web notice's WebView blocks mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
    }

    @Test
    public void noticesWhoseWidthIsNoNumberAreShownAtTheDefaultWidth() {
        startSdk();
        XiPuBackend.addAccount("chain02", "pwd123");
        // A width that is not a plain number, such as 300px, falls back to 200 dp in pixels for
        // both notice types.
        XiPuBackend.setNoticeWidth("300px");
        Activity image = notice("img", ImageNotifyActivity.class, 14001, 1);
        assertEquals(SODensityUtil.dip2px(image, 200), content(image, "xp_notify_iv_content").getLayoutParams().width);
        XiPuSDK.getInstance().logout();
        Activity web = notice("html", WebNotifyActivity.class, 14002, 2);
        assertEquals(SODensityUtil.dip2px(web, 200), content(web, "xp_notify_wv_content").getLayoutParams().width);
    }

    private static <T extends View> T content(Activity notice, String id) {
        return notice.findViewById(notice.getResources().getIdentifier(id, "id", notice.getPackageName()));
    }

    private Activity notice(String type, Class<? extends Activity> page, int requestCode, int logins) {
        XiPuBackend.setAnnouncement(type);
        login("chain02", "pwd123");
        // The notice is started for a result from the game activity some time after login, so the
        // test waits for it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(page.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        // Before the result is forwarded, the count is still logins minus one; forwarding adds the
        // missing event.
        assertEquals(logins - 1, Collections.frequency(callback.events, "loginSuccess"));
        // the player closes the notice; the game hands its result to the SDK and the chain goes on
        Activity notice = Robolectric.buildActivity(page, started.intent).setup().get();
        content(notice, "xp_notify_ib_close").performClick();
        assertTrue(notice.isFinishing());
        // The game passes on the closed notice's result code, with null data.
        XiPuSDK.getInstance().onActivityResult(requestCode, shadowOf(notice).getResultCode(), null);
        assertEquals(logins, Collections.frequency(callback.events, "loginSuccess"));
        return notice;
    }
}
