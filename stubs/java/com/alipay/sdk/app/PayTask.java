// Stand-in for the Alipay billing SDK (not available): nothing is paid; every payment answers
// "cancelled by the user" (resultStatus 6001).
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {
    private static final String TAG = "PayTask(stand-in)";

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        Log.d(TAG, "pay(" + orderInfo + ", " + isShowPayLoading + ")");
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
