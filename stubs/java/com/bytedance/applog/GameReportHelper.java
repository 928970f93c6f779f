// Stand-in for the ad-attribution SDK's game events (SDK not available): logs them through AppLog.
package com.bytedance.applog;

/**
 * Each event only hands a text of its call and arguments to AppLog.record; unlike the real SDK,
 * nothing is reported.
 */
public class GameReportHelper {

    public static void onEventRegister(String method, boolean isSuccess) {
        AppLog.record("onEventRegister(" + method + ", " + isSuccess + ")");
    }

    public static void onEventLogin(String method, boolean isSuccess) {
        AppLog.record("onEventLogin(" + method + ", " + isSuccess + ")");
    }

    public static void onEventCreateGameRole(String roleId) {
        AppLog.record("onEventCreateGameRole(" + roleId + ")");
    }

    public static void onEventUpdateLevel(int level) {
        AppLog.record("onEventUpdateLevel(" + level + ")");
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                       String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        AppLog.record("onEventPurchase(" + contentType + ", " + contentName + ", " + contentId + ", " + contentNumber
                + ", " + paymentChannel + ", " + currency + ", " + isSuccess + ", " + currencyAmount + ")");
    }
}
