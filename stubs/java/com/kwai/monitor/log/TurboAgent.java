// Stand-in for the ad-attribution SDK (not available): logs each event, sends nothing.
package com.kwai.monitor.log;

import android.app.Activity;
import android.util.Log;

/**
 * Each event only goes to the Android debug log with the proxy's OAID, or null without init or
 * proxy; nothing is sent.
 */
public class TurboAgent {
    private static final String TAG = "TurboAgent(stand-in)";
    private static TurboConfig sConfig;

    public static void init(TurboConfig config) {
        sConfig = config;
        record("init(" + config + ")");
    }

    public static void onAppActive() {
        record("onAppActive()");
    }

    public static void onRegister() {
        record("onRegister()");
    }

    public static void onPay(double amount) {
        record("onPay(" + amount + ")");
    }

    public static void onGameCreateRole(String roleName) {
        record("onGameCreateRole(" + roleName + ")");
    }

    public static void onGameUpgradeRole(int level) {
        record("onGameUpgradeRole(" + level + ")");
    }

    public static void onNextDayStay() {
        record("onNextDayStay()");
    }

    public static void onPagePause(Activity activity) {
        record("onPagePause(" + activity.getClass().getSimpleName() + ")");
    }

    public static void onPageResume(Activity activity) {
        record("onPageResume(" + activity.getClass().getSimpleName() + ")");
    }

    // 每个事件都带上当时的 OAID
    private static void record(String event) {
        String oaid = sConfig != null && sConfig.oaidProxy != null ? sConfig.oaidProxy.getOAID() : null;
        event = event + " oaid=" + oaid;
        Log.d(TAG, event);
    }
}
