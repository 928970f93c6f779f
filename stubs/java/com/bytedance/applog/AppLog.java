// Stand-in for the ad-attribution SDK (not available): records and logs each event, sends nothing.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppLog {
    private static final String TAG = "AppLog(stand-in)";
    // 记录的事件, 含 GameReportHelper 的事件
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());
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
        EVENTS.add(event);
        Log.d(TAG, event);
        if (sLogger != null) {
            sLogger.log(event, null);
        }
    }
}
