/*
 * Lets a floating-ball view report tip visibility changes and shake events.
 */
package com.valtavo.msdk.callback;

/**
 * 悬浮球回调
 */
public interface XiPuBallMoveCallback {

    void showTips();

    void hideTips();

    void onShake();
}
