/*
 * Sends the activation report by calling NetworkUtil.tuiaApi with the argument "1". The class is a
 * lazily created singleton with no state of its own.
 */
package com.valtavo.msdk.util;

import android.app.Activity;

/**
 * 推啊上报
 */
public class TuiaUtils {

    private static TuiaUtils mInstance;

    public static TuiaUtils getInstance() {
        if (mInstance == null) {
            synchronized (TuiaUtils.class) {
                if (mInstance == null) {
                    mInstance = new TuiaUtils();
                }
            }
        }
        return mInstance;
    }

    /**
     * 激活上报
     */
    public void tuiaActivate(Activity activity) {
        NetworkUtil.getInstance().tuiaApi(activity, "1");
    }
}
