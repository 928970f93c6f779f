// Stand-in for the ad-attribution SDK (not available): records and logs each action, sends nothing.
package com.qq.gdt.action;

import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GDTAction {
    private static final String TAG = "GDTAction(stand-in)";
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    public static void logAction(String actionType) {
        record(actionType);
    }

    public static void logAction(String actionType, JSONObject actionParam) {
        record(actionType + " " + actionParam);
    }

    private static void record(String event) {
        EVENTS.add(event);
        Log.d(TAG, event);
    }
}
