// Stand-in for the ad-attribution SDK (not available): logs each action, sends nothing.
package com.qq.gdt.action;

import android.util.Log;

import org.json.JSONObject;

public class GDTAction {
    private static final String TAG = "GDTAction(stand-in)";

    public static void logAction(String actionType) {
        Log.d(TAG, actionType);
    }

    public static void logAction(String actionType, JSONObject actionParam) {
        Log.d(TAG, actionType + " " + actionParam);
    }
}
