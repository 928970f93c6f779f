package com.valtavo.msdk;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;

import com.valtavo.msdk.backend.XiPuBackend;
import com.valtavo.msdk.custom.dialog.XiPuLoginDialog;

/** SdkHarness plus a player who logs in through the SDK's login dialog. */
public abstract class LoggedInHarness extends SdkHarness {

    /** A new account, start-up, and a login until the game has loginSuccess. */
    protected void login() {
        XiPuBackend.addAccount("player1", "secret1");
        startSdk();
        login("player1", "secret1");
        waitFor(() -> callback.events.contains("loginSuccess"));
    }

    /** Opens the SDK's login dialog, types the account in and taps login. */
    protected void login(String username, String password) {
        XiPuSDK.getInstance().login(activity);
        Dialog d = showing(XiPuLoginDialog.class);
        ((EditText) view(d, "xp_et_login_username")).setText(username);
        ((EditText) view(d, "xp_et_login_password")).setText(password);
        view(d, "xp_tv_login_now_login").performClick();
    }

    /** How many views the SDK has put on the game's content (the floating ball is one). */
    protected int balls() {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount();
    }
}
