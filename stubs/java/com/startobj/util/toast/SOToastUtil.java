// Stand-in for the startobj utility library (not available): toasts on the main looper,
// shown with the application found through ActivityThread.
package com.startobj.util.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.startobj.util.log.SOLogUtil;

public class SOToastUtil {
    private static final String TAG = SOToastUtil.class.getName();
    private static Toast mToast;

    public static void showShort(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showLong(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    public static void releaseToast() {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
    }

    private static void show(final String msg, final int duration) {
        final Context context = getApplication();
        if (context == null) {
            SOLogUtil.e(TAG, "no application, toast not shown: " + msg);
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mToast != null) {
                    mToast.cancel();
                }
                mToast = Toast.makeText(context, msg, duration);
                mToast.show();
            }
        };
        // 子线程调用时切到主线程
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    private static Context getApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            SOLogUtil.e(TAG, "getApplication() Exception: " + e.getMessage());
            return null;
        }
    }
}
