/*
 * Puts an activity or dialog window into sticky immersive full screen by setting one combined set
 * of system UI flags on its decor view. The dialog variant also sets a window flag before applying
 * them.
 */
package com.valtavo.msdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 隐藏状态栏和导航栏 (沉浸式全屏)
 */
public class SystemUiUtils {

    private static SystemUiUtils mInstance;

    /**
     * The LAYOUT flags lay content out as if the bars were absent, so it does not jump when they
     * show. IMMERSIVE_STICKY lets a swipe reveal the bars briefly without clearing the hide flags.
     */
    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    public static SystemUiUtils getInstance() {
        if (mInstance == null) {
            synchronized (SystemUiUtils.class) {
                if (mInstance == null) {
                    mInstance = new SystemUiUtils();
                }
            }
        }
        return mInstance;
    }

    public void hideSystemUi(Activity activity) {
        // A null activity returns with no effect.
        if (activity == null) {
            return;
        }
        hideSystemUi(activity.getWindow());
    }

    /**
     * 对话框不获取焦点时显示才不会唤出导航栏, 调用方在 show() 之后清除 FLAG_NOT_FOCUSABLE
     */
    public void hideSystemUi(Dialog dialog) {
        Window window = dialog.getWindow();
        // Flag and mask are the same value, so only FLAG_NOT_FOCUSABLE changes and the window's
        // other flags are kept.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        hideSystemUi(window);
    }

    private void hideSystemUi(Window window) {
        window.getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
    }
}
