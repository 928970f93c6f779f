/*
 * A game activity drives the SDK as a real game would. onCreate calls init and login, lifecycle
 * events and activity results are forwarded, and loginSuccess reports a role, shows the floating
 * ball and asks to pay. play() supplies meta-data and permissions, registers through the one-tap
 * dialog, and opens the pay page the SDK started. It then feeds that page an Alipay link, waits
 * for payFailure, confirms the quit dialog its handler shows and waits for exit. Progress is
 * followed through the lines the game prints into said.
 */
package com.valtavo.msdk.example;

import static com.valtavo.msdk.SdkHarness.registerWithOneTap;
import static com.valtavo.msdk.SdkHarness.shown;
import static com.valtavo.msdk.SdkHarness.view;
import static com.valtavo.msdk.SdkHarness.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.WebView;

import com.valtavo.msdk.XiPuSDK;
import com.valtavo.msdk.backend.XiPuBackend;
import com.valtavo.msdk.callback.XiPuSDKCallback;
import com.valtavo.msdk.custom.dialog.XiPuDialog;
import com.valtavo.msdk.model.RoleModel;
import com.valtavo.msdk.ui.BrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Example (no test): a game that joins the SDK, run under Robolectric against the backend stand-in.
 * mvn -q test -Dtest=ExampleGame -Dsurefire.failIfNoSpecifiedTests=false -Dmaven.test.redirectTestOutputToFile=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    /**
     * Holds every line print writes; play() polls it through waitFor.
     */
    static final List<String> said = new ArrayList<>();

    /** The game's activity. */
    public static class GameActivity extends Activity implements XiPuSDKCallback {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // init comes before login; StartUpTest shows that a login asked for before start-up
            // ends is shown once start-up finishes.
            XiPuSDK.getInstance().init(this, this, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            XiPuSDK.getInstance().login(this);
        }

        @Override
        protected void onResume() {
            super.onResume();
            // StartUpTest shows start-up running from onResume, so the login dialog depends on
            // this call.
            XiPuSDK.getInstance().onResume(this);
        }

        @Override
        protected void onPause() {
            XiPuSDK.getInstance().onPause(this);
            super.onPause();
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            XiPuSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void loginSuccess(HashMap<String, Object> data) {
            print("loginSuccess " + data);
            RoleModel role = new RoleModel();
            role.setServerid("1");
            role.setServername("Server 1");
            role.setRoleid("1001");
            role.setRolename("Hero");
            role.setRolelevel("1");
            role.setViplevel("0");
            // Every field is filled, since RoleTest shows an entity with an empty field is
            // refused.
            role.setRemainder("0");
            XiPuSDK.getInstance().createRole(this, role);
            XiPuSDK.getInstance().loginRole(this, role);
            XiPuSDK.getInstance().showBallMenu(this, XiPuSDK.RIGHT_CENTER);
            XiPuSDK.getInstance().pay(this, role, 600, "order-of-the-game");
        }

        @Override
        public void changeAccount() {
            print("changeAccount");
        }

        @Override
        public void exit() {
            print("exit");
            finish();
        }

        @Override
        public void paySuccess() {
            print("paySuccess");
        }

        @Override
        public void payFailure(String msg) {
            print("payFailure \"" + msg + "\"");
            // The quit dialog this shows is the one play() confirms, which leads to exit() and
            // finish().
            XiPuSDK.getInstance().exitShow();
        }

        static void print(String line) {
            System.out.println("[game] " + line);
            said.add(line);
        }
    }

    @Test
    public void play() {
        XiPuBackend.start();
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle(); // what the game's AndroidManifest.xml carries
        meta.putString("xp_appid", XiPuBackend.DEFAULT_APP_ID);
        meta.putString("xp_appsecret", XiPuBackend.DEFAULT_APP_SECRET);
        // Replaces the whole meta-data bundle; unlike SdkHarness it leaves out xp_wx_appid.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        // Granted before the activity is built, so start-up does not stop at PermissionsActivity
        // as in StartUpTest.
        shadowOf(app).grantPermissions(com.valtavo.msdk.SdkHarness.SDK_PERMISSIONS);
        // setup() runs onCreate and onResume, so init, login and start-up all begin here.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();

        // The player asks for a new account in the login dialog and takes it.
        registerWithOneTap();

        // loginSuccess made the game pay: the SDK's pay page opens, the player chooses Alipay.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        // Robolectric records started activities without launching them, so the pay page is built
        // from the intent the game started.
        BrowserActivity page = Robolectric.buildActivity(BrowserActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        WebView web = page.findViewById(page.getResources().getIdentifier("xp_wv_browser", "id", page.getPackageName()));
        String order = Base64.encodeToString("app_id=10001&total_amount=6.00".getBytes(), Base64.NO_WRAP);
        // Calling the WebViewClient directly plays the player's tap on the Alipay link.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "kwsdk://alipay?" + order);
        waitFor(() -> said.stream().anyMatch(s -> s.startsWith("payFailure")));

        // payFailure made the game offer to quit: the player says yes.
        view(shown(XiPuDialog.class), "xp_btn_dialog_confirm").performClick();
        waitFor(() -> said.contains("exit"));
        // No harness tears this class down, so the SDK is destroyed here.
        XiPuSDK.getInstance().onDestroy(game);
    }
}
