// Stand-in for the startobj utility library (not available): logging through android.util.Log.
package com.startobj.util.log;

import android.util.Log;

public class SOLogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
