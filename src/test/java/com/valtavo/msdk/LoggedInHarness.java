package com.valtavo.msdk;

import android.widget.EditText;

import com.valtavo.msdk.backend.XiPuBackend;
import com.valtavo.msdk.custom.dialog.XiPuLoginDialog;

/** SdkHarness plus a player who logs in through the SDK's login dialog. */
public abstract class LoggedInHarness extends SdkHarness {

    protected void login() {
        XiPuBackend.addAccount("player1", "secret1");
        startSdk();
        XiPuSDK.getInstance().login(activity);
        waitFor(() -> latestDialog() instanceof XiPuLoginDialog && latestDialog().isShowing());
        ((EditText) view(latestDialog(), "xp_et_login_username")).setText("player1");
        ((EditText) view(latestDialog(), "xp_et_login_password")).setText("secret1");
        view(latestDialog(), "xp_tv_login_now_login").performClick();
        waitFor(() -> callback.events.contains("loginSuccess"));
    }
}
