// Stand-in for the UnionPay billing SDK (not available): no wallet, nothing is paid; calls are logged only.
package com.unionpay;

import android.content.Context;
import android.util.Log;

public class UPPayAssistEx {
    private static final String TAG = "UPPayAssistEx(stand-in)";

    public static boolean checkWalletInstalled(Context context) {
        Log.d(TAG, "checkWalletInstalled() false");
        return false;
    }

    public static void startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        Log.d(TAG, "startPay(" + orderInfo + ", " + mode + ")");
    }

    public static void installUPPayPlugin(Context context) {
        Log.d(TAG, "installUPPayPlugin()");
    }
}
