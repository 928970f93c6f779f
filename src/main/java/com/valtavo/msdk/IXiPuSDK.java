/*
 * Declares the SDK's public contract. It covers setup through init, the welcome screen, account
 * and role actions, and payment. It also covers forwarding of the host activity's lifecycle,
 * new-intent and activity-result events, plus a separate thirdInit step. The game supplies its
 * XiPuSDKCallback in init, and getCallback exposes a callback to the rest of the SDK.
 */
package com.valtavo.msdk;

import android.app.Activity;
import android.content.Intent;

import com.valtavo.msdk.callback.XiPuSDKCallback;
import com.valtavo.msdk.model.RoleModel;

/**
 * SDK 对外接口
 */
public interface IXiPuSDK {

    XiPuSDKCallback getCallback();

    void init(Activity activity, XiPuSDKCallback callback, int screenType, String[] permissions);

    void welcome(Activity activity, int screenType);

    void login(Activity activity);

    void logout();

    void activate(Activity activity);

    void createRole(Activity activity, RoleModel roleModel);

    void loginRole(Activity activity, RoleModel roleModel);

    void upgradeRole(Activity activity, RoleModel roleModel);

    void pay(Activity activity, RoleModel roleModel, int amount, String attach);

    void onCreate(Activity activity, Intent intent);

    void onStart();

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void thirdInit();

    void onStop(Activity activity);

    void onDestroy(Activity activity);
}
