package com.valtavo.msdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.valtavo.msdk.backend.XiPuBackend;
import com.valtavo.msdk.callback.XiPuSDKCallback;
import com.valtavo.msdk.custom.dialog.XiPuDialog;
import com.valtavo.msdk.custom.dialog.XiPuLoginDialog;
import com.valtavo.msdk.custom.dialog.XiPuRegisterDialog;
import com.valtavo.msdk.model.RoleModel;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up: the backend stand-in, a game activity with the meta-data a game's manifest carries,
 * and a callback that records what the SDK reports. Surefire runs each test class in its own JVM,
 * since the SDK keeps its state in statics.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkHarness {

    public static final String[] SDK_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    protected ActivityController<Activity> controller;
    protected Activity activity;
    protected final Recorder callback = new Recorder();

    /** The game's side: every callback is recorded. */
    public static class Recorder implements XiPuSDKCallback {
        public final List<String> events = Collections.synchronizedList(new ArrayList<>());
        public HashMap<String, Object> loginData;

        @Override
        public void loginSuccess(HashMap<String, Object> data) {
            loginData = data;
            events.add("loginSuccess");
        }

        @Override
        public void changeAccount() {
            events.add("changeAccount");
        }

        @Override
        public void exit() {
            events.add("exit");
        }

        @Override
        public void paySuccess() {
            events.add("paySuccess");
        }

        @Override
        public void payFailure(String msg) {
            events.add("payFailure:" + msg);
        }
    }

    @Before
    public void setUpGame() {
        XiPuBackend.start();
        XiPuBackend.reset();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        Bundle meta = new Bundle();
        meta.putString("xp_appid", XiPuBackend.DEFAULT_APP_ID);
        meta.putString("xp_appsecret", XiPuBackend.DEFAULT_APP_SECRET);
        meta.putString("xp_wx_appid", "wx_demo");
        info.applicationInfo.metaData = meta;
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDownGame() {
        XiPuSDK.getInstance().onDestroy(activity);
    }

    protected void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SDK_PERMISSIONS);
    }

    /** init + onResume with the permissions granted, until the config has arrived. */
    protected void startSdk() {
        grantPermissions();
        XiPuSDK.getInstance().init(activity, callback, 0);
        XiPuSDK.getInstance().onResume(activity);
        waitFor(() -> com.valtavo.msdk.util.ParamUtil.getConfigModel() != null);
    }

    /** Runs the main looper (where the SDK's HTTP callbacks land) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view named in the SDK's resources, inside a dialog. */
    public static <T extends View> T view(Dialog dialog, String name) {
        return dialog.findViewById(dialog.getContext().getResources()
                .getIdentifier(name, "id", dialog.getContext().getPackageName()));
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The last dialog of that type still showing (the loading dialog may come after it), or null. */
    public static Dialog shown(Class<? extends Dialog> type) {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            found = type.isInstance(dialog) && dialog.isShowing() ? dialog : found;
        }
        return found;
    }

    /** Runs the main looper until a dialog of that type shows, and returns it. */
    public static Dialog showing(Class<? extends Dialog> type) {
        waitFor(() -> shown(type) != null);
        return shown(type);
    }

    /** In the shown login dialog: a one-tap account, the agreement ticked, the success dialog confirmed. */
    public static void registerWithOneTap() {
        view(showing(XiPuLoginDialog.class), "xp_tv_login_onekey_register").performClick();
        Dialog register = showing(XiPuRegisterDialog.class);
        waitFor(() -> ((EditText) view(register, "xp_et_register_account")).length() > 0);
        ((CheckBox) view(register, "xp_cb_register_account_agree_protocol")).setChecked(true);
        view(register, "xp_tv_register_account_register").performClick();
        view(showing(XiPuDialog.class), "xp_btn_dialog_cancel").performClick();
    }

    /** The text of the view named in the SDK's resources, inside the latest dialog. */
    public static String latestText(String name) {
        return ((TextView) view(latestDialog(), name)).getText().toString();
    }

    public static RoleModel role(String level) {
        RoleModel role = new RoleModel();
        role.setServerid("s1");
        role.setServername("Server 1");
        role.setRoleid("r1");
        role.setRolename("Hero");
        role.setRolelevel(level);
        role.setViplevel("0");
        role.setRemainder("100");
        return role;
    }
}
