/*
 * Holds process-wide SDK state and a set of helpers. The state is the current activity, which
 * SPUtil reads, the game callback and a developer tap counter. The helpers load manifest config
 * and orientation through ParamUtil, open BrowserActivity with a url, guess at an emulator from
 * Build fields and fire a five-tap developer trigger. The last one renders an account and password
 * as text into a PNG saved to the shared image collection.
 */
package com.valtavo.msdk.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.startobj.util.log.SOLogUtil;
import com.valtavo.msdk.callback.XiPuSDKCallback;
import com.valtavo.msdk.ui.BrowserActivity;

import java.io.IOException;
import java.io.OutputStream;

public class XiPuUtil {

    public static final String TAG = "XiPuSDK";

    /**
     * SPUtil.getDeviceId, get and put dereference this field, so it must be non-null before they
     * run.
     */
    public static Activity mActivity;
    private static XiPuSDKCallback mCallback;
    // 开发者入口点击计数
    private static int mDeveloperCount = 0;

    public static void setCallback(XiPuSDKCallback callback) {
        XiPuUtil.mCallback = callback;
    }

    public static XiPuSDKCallback getCallback() {
        return mCallback;
    }

    /**
     * 读取清单配置参数
     */
    public static void init(Activity activity) {
        ParamUtil.loadConfig(activity);
    }

    /**
     * 设置屏幕方向
     */
    public static void setRequestedOrientation(Activity activity) {
        activity.setRequestedOrientation(ParamUtil.getScreenType());
    }

    /**
     * 打开网页
     */
    public static void openUrl(Activity activity, String url, boolean isCloseView) {
        Intent intent = new Intent(activity, BrowserActivity.class);
        // BallTest checks these two extras on the started intent: url, and is_close_view set to
        // true.
        intent.putExtra("url", url);
        intent.putExtra("is_close_view", isCloseView);
        activity.startActivity(intent);
    }

    /**
     * 是否模拟器
     */
    public static boolean isVirtualMachine(Context context) {
        // A heuristic over common emulator build values. A real device reporting such values also
        // matches.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu");
    }

    /**
     * 开发者入口计数, 每第五次点击返回 true
     */
    public static boolean countDeveloperTap() {
        // The count only grows and is never reset, so taps 5, 10, 15 and so on return true. The
        // fourth tap returns false and the fifth true.
        mDeveloperCount++;
        return mDeveloperCount % 5 == 0;
    }

    /**
     * 账号密码生成图片并保存至相册
     */
    public static void screenCapture(Activity activity, String account, String password) throws IOException {
        String accountText = "账号：" + account;
        String passwordText = "密码：" + password;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(40);
        int padding = 40;
        int lineHeight = 60;
        // The width fits the longer line plus 40 px on each side, so lines of 300 px and 260 px
        // give 380. The height is two 60 px lines plus padding: 60*2 + 80 = 200.
        int width = (int) Math.max(paint.measureText(accountText), paint.measureText(passwordText)) + padding * 2;
        int height = lineHeight * 2 + padding * 2;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // Each baseline sits 15 px above the bottom of its line: y = 40 + 60 - 15 = 85 for the
        // account and 40 + 120 - 15 = 145 for the password.
        canvas.drawText(accountText, padding, padding + lineHeight - 15, paint);
        canvas.drawText(passwordText, padding, padding + lineHeight * 2 - 15, paint);

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "xp_account_" + System.currentTimeMillis() + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // RELATIVE_PATH can only be set from API 29. Earlier versions insert without a folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        }
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // A failed insert is logged and the method returns without writing. The caller gets no
        // exception.
        if (uri == null) {
            SOLogUtil.e(TAG, "screenCapture() insert failed");
            return;
        }
        // The finally block closes the stream even if compress throws. An IOException from opening
        // or closing reaches the caller.
        OutputStream out = activity.getContentResolver().openOutputStream(uri);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        SOLogUtil.d(TAG, "screenCapture() saved: " + uri);
    }
}
