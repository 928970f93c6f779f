// Stand-in for the ad-attribution SDK (not available): logs each event, sends nothing.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

/**
 * Events before init reach only Log.d; after init, each also goes to the config's logger with a
 * null second argument.
 */
public class AppLog {
    private static final String TAG = "AppLog(stand-in)";
    private static ILogger sLogger;

    public static void init(Context context, InitConfig config) {
        sLogger = config.getLogger();
        record("init(" + config + ")");
    }

    public static void onResume(Context context) {
        record("onResume(" + context.getClass().getSimpleName() + ")");
    }

    public static void onPause(Context context) {
        record("onPause(" + context.getClass().getSimpleName() + ")");
    }

    static void record(String event) {
        Log.d(TAG, event);
        if (sLogger != null) {
            sLogger.log(event, null);
        }
    }
}
