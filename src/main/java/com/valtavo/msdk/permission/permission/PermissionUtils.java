/*
 * Turns permission lists into user-facing text and tells whether any entry is one the game
 * requires. getPermissionNames maps each permission to a group label through getPermissionName,
 * drops repeated labels and joins the rest. isNeedPermission compares each entry against
 * ParamUtil.getNeedPermissionList.
 */
package com.valtavo.msdk.permission.permission;

import android.Manifest;
import android.text.TextUtils;

import com.valtavo.msdk.util.ParamUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限名称及必需权限判断
 */
public class PermissionUtils {

    private static PermissionUtils mInstance;

    public static PermissionUtils getInstance() {
        if (mInstance == null) {
            synchronized (PermissionUtils.class) {
                if (mInstance == null) {
                    mInstance = new PermissionUtils();
                }
            }
        }
        return mInstance;
    }

    /**
     * 权限的中文名称, 以"、"连接
     */
    public String getPermissionNames(List<String> permissions) {
        List<String> names = new ArrayList<>();
        for (String permission : permissions) {
            String name = getPermissionName(permission);
            // Repeats are dropped by label, not by permission. For example, [CAMERA,
            // READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE] gives 相机 and 存储 once each, joined as
            // 相机、存储.
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        return TextUtils.join("、", names);
    }

    /**
     * 是否包含游戏必需的权限
     */
    public boolean isNeedPermission(List<String> permissions) {
        for (String permission : permissions) {
            // Stops at the first entry found in the needed list. An empty input returns false.
            if (ParamUtil.getNeedPermissionList().contains(permission)) {
                return true;
            }
        }
        return false;
    }

    private String getPermissionName(String permission) {
        switch (permission) {
            case Manifest.permission.READ_PHONE_STATE:
            case Manifest.permission.CALL_PHONE:
                return "电话";
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return "存储";
            case Manifest.permission.CAMERA:
                return "相机";
            case Manifest.permission.RECORD_AUDIO:
                return "麦克风";
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                return "位置信息";
            case Manifest.permission.READ_CONTACTS:
            case Manifest.permission.WRITE_CONTACTS:
                return "通讯录";
            case Manifest.permission.SEND_SMS:
            case Manifest.permission.READ_SMS:
            case Manifest.permission.RECEIVE_SMS:
                return "短信";
            case Manifest.permission.READ_CALENDAR:
            case Manifest.permission.WRITE_CALENDAR:
                return "日历";
            default:
                // Unmapped permissions fall back to the text after the last dot, so
                // android.permission.BODY_SENSORS becomes BODY_SENSORS. A name with no dot is
                // returned whole, because lastIndexOf gives -1.
                return permission.substring(permission.lastIndexOf('.') + 1);
        }
    }
}
