/*
 * Tells which runtime permissions in a list are denied, asking ContextCompat once per entry.
 * lacksPermissions is true when that list of denied ones is not empty.
 */
package com.valtavo.msdk.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限检测
 */
public class PermissionsChecker {

    private final Context mContext;

    public PermissionsChecker(Context context) {
        // Keeps only the application context, so the checker does not hold on to an activity
        // passed in.
        mContext = context.getApplicationContext();
    }

    /**
     * 是否缺少权限
     */
    public boolean lacksPermissions(List<String> permissions) {
        return !lacksPermissionsList(permissions).isEmpty();
    }

    /**
     * 缺少的权限列表
     */
    public List<String> lacksPermissionsList(List<String> permissions) {
        // Keeps the input order and any duplicates. An empty input gives an empty list, so
        // lacksPermissions returns false.
        List<String> lacksList = new ArrayList<>();
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                lacksList.add(permission);
            }
        }
        return lacksList;
    }

    private boolean lacksPermission(String permission) {
        return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_DENIED;
    }
}
