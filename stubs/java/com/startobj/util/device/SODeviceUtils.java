// Stand-in for the startobj utility library (not available): device information from the
// Android APIs. What needs a privileged permission (serial, IMEI/MEID, MAC, phone number,
// location) is left "".
package com.startobj.util.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.startobj.util.log.SOLogUtil;
import com.startobj.util.string.SOStringUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

public class SODeviceUtils {
    private static final String TAG = SODeviceUtils.class.getName();
    private static SODeviceUtils instance;

    public static SODeviceUtils getInstance() {
        if (instance == null) {
            synchronized (SODeviceUtils.class) {
                if (instance == null) {
                    instance = new SODeviceUtils();
                }
            }
        }
        return instance;
    }

    public SODeviceEntity acquireDeviceInfo(Context context) {
        SODeviceEntity entity = new SODeviceEntity();
        entity.manufacturer = Build.MANUFACTURER;
        entity.model = Build.MODEL;
        entity.osVersionName = Build.VERSION.RELEASE;
        entity.osVersionCode = String.valueOf(Build.VERSION.SDK_INT);
        entity.packageName = context.getPackageName();
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        entity.androidID = androidId == null ? "" : androidId;
        // 设备标识: 有 ANDROID_ID 时取其 MD5, 否则随机生成
        entity.kid = TextUtils.isEmpty(androidId) ? UUID.randomUUID().toString().replace("-", "")
                : SOStringUtil.Md5(androidId);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        entity.screen = metrics.widthPixels + "x" + metrics.heightPixels;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            entity.versionCode = info.versionCode;
            entity.versionName = info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            SOLogUtil.e(TAG, "acquireDeviceInfo() package info: " + e.getMessage());
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            entity.network = networkInfo == null || networkInfo.getTypeName() == null ? "" : networkInfo.getTypeName();
        } catch (Exception e) {
            SOLogUtil.e(TAG, "acquireDeviceInfo() network: " + e.getMessage());
        }
        return entity;
    }

    // 本机非回环 IPv4 地址, 没有时返回 ""
    public static String getIp3() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            SOLogUtil.e(TAG, "getIp3() Exception: " + e.getMessage());
        }
        return "";
    }
}
