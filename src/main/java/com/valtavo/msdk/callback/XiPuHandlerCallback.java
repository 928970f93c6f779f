package com.valtavo.msdk.callback;

/**
 * XiPuHandler 消息回调
 */
public interface XiPuHandlerCallback {

    void onSDKInit();

    /**
     * tag: check_update_success (obj is the UpgradeModel), check_update_failure, check_update_normal
     */
    void onCheckUpdate(String tag, Object obj);

    void onCheckConfig(boolean isReady);

    void onSDKActivate(boolean isActivate);

    void onShowAntiAddiction();

    void onExitAntiAddiction();

    void onSDKExit();
}
