/*
 * Requests runtime permissions in two stages and then closes itself. Each onResume calls
 * obtainPermissions. It checks the required list from ParamUtil.getNeedPermissionList first, then
 * the wider ParamUtil.getPermissionList, and asks for whichever stage is still missing.
 * onRequestPermissionsResult collects the denials and shows either a retry dialog or a
 * go-to-settings dialog, clearing isRequireCheck so the next resume does not ask again on top of
 * the dialog. When everything is granted, or the user takes the skip button, allPermissionsGranted
 * starts the helper SDKs and finishes the activity.
 */
package com.valtavo.msdk.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.startobj.util.common.SOCommonUtil;
import com.valtavo.msdk.custom.dialog.XiPuDialog;
import com.valtavo.msdk.permission.PermissionsChecker;
import com.valtavo.msdk.permission.permission.PermissionUtils;
import com.valtavo.msdk.util.JRTTUtils;
import com.valtavo.msdk.util.KSUtils;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.UCUtils;
import com.valtavo.msdk.util.XiPuUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PermissionsActivity extends XiPuBaseActivity {


    public static final int PERMISSIONS_GRANTED = 0; // 权限授权
    public static final int PERMISSIONS_DENIED = 1; // 权限拒绝
    /**
     * Passed to every request and matched in onRequestPermissionsResult, so results for any other
     * code are ignored.
     */
    private static final int PERMISSION_REQUEST_CODE = 0; // 权限请求码
    private PermissionsChecker mChecker; // 权限检测器

    /**
     * When false, the next obtainPermissions call only sets it back to true and does no checking
     * or requesting.
     */
    private boolean isRequireCheck; // 是否需要系统权限检测, 防止和系统提示框重叠

    private XiPuDialog mApplyPermission;
    private XiPuDialog mOpenAppSettingDialog;
    private XiPuDialog.Builder builder;
    private XiPuDialog.Builder openAppDetailsBuilder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already run the empty init hooks, so the layout and checker are set
        // up here instead.
        setContentView(SOCommonUtil.getRes4Lay(this, "xp_activity_permissions"));

        mChecker = new PermissionsChecker(this);
        isRequireCheck = true;
    }

    @Override
    public void initView() {

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the return from the system settings page, so a
        // permission granted there is picked up.
        obtainPermissions();
    }

    private void obtainPermissions() {
        // Example: the required list is granted but the full list lacks one entry, so the full
        // list is requested. If both are granted, the activity finishes straight away.
        if (isRequireCheck) {
            if (!mChecker.lacksPermissions(ParamUtil.getNeedPermissionList())) { // 获取权限列表
                if (!mChecker.lacksPermissions(ParamUtil.getPermissionList())) { // 获取权限列表
                    allPermissionsGranted();
                } else {
                    requestPermissions(ParamUtil.getPermissionList());
                }
            } else {
                requestPermissions(ParamUtil.getNeedPermissionList());
            }
        } else {
            // Skips exactly one resume, the one that follows a dialog or request started from a
            // result, and re-arms the check for the next.
            isRequireCheck = true;
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initListener() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void initExecute() {

    }

    // 请求权限兼容低版本
    private void requestPermissions(List<String> permissions) {
        // The whole list is passed, including entries already granted, so the results carry one
        // entry per listed permission.
        ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), PERMISSION_REQUEST_CODE);
    }

    // 全部权限均已获取
    private void allPermissionsGranted() {
        // Uses XiPuUtil.mActivity rather than this activity, because this one finishes on the next
        // line. The KS setup runs whatever the flags say.
        if(ParamUtil.isUseJrtt()){
            JRTTUtils.getInstance().initRangersAppLog(XiPuUtil.mActivity);
        }
        if(ParamUtil.isUseUC()){
            UCUtils.getInstance().ucActivate();
        }
        KSUtils.getInstance().initKSConfig(XiPuUtil.mActivity);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty grantResults does nothing, leaving isRequireCheck as it was.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0) {
                List<String> deniedPermissions = new ArrayList<>();
                // grantResults and permissions share indexes, so each denied result picks its name
                // from the same position.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        deniedPermissions.add(permissions[i]);
                    }
                }
                if (!deniedPermissions.isEmpty()) { // 被禁止的权限
                    Iterator<String> iterator = deniedPermissions.iterator();
                    // The first denied permission whose rationale is false opens the settings
                    // dialog and stops the loop. Until then, each permission with a rationale
                    // rebuilds the retry dialog. Example: with denied [A, B], where A has a
                    // rationale and B does not, the retry dialog is shown and then replaced by the
                    // settings dialog. Both dialogs list every denied permission.
                    while (iterator.hasNext()) {
                        String permission = iterator.next();
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) { // 用户选择了不再询问
                            isRequireCheck = false;
                            openAppDetails(deniedPermissions);
                            break;
                        } else {
                            isRequireCheck = false;
                            createMissingPermissionDialog(deniedPermissions);
                        }
                    }
                } else {
                    //permissiongranted
                    if (mChecker.lacksPermissions(ParamUtil.getPermissionList())) {
                        isRequireCheck = false;
                        requestPermissions(ParamUtil.getPermissionList());
                    } else {
                        isRequireCheck = true;
                        allPermissionsGranted();
                    }
                }
            }
        }
    }

    // 弹出对话框提示用户缺失权限
    private void createMissingPermissionDialog(List<String> permissions) {
        // releaseDialog
        if (mApplyPermission != null && mApplyPermission.isShowing()) {
            mApplyPermission.dismiss();
        }
        if (mOpenAppSettingDialog != null && mOpenAppSettingDialog.isShowing()) {
            mOpenAppSettingDialog.dismiss();
        }

        builder = new XiPuDialog.Builder(this);
        builder.setTitle(SOCommonUtil.S(this, "xp_help"))
                .setMessage(SOCommonUtil.S(this, "xp_string_help_text1") + PermissionUtils.getInstance().getPermissionNames(permissions) + SOCommonUtil.S(this, "xp_string_help_text2"))
                .setCancel(SOCommonUtil.S(this, "xp_confirm"));

        // Not cancelable, so the dialog closes only through its buttons.
        builder.setCancelable(false);

        // The setCancel label goes with the negative button. Pressing it re-arms the check and
        // requests again at once, without waiting for a resume.
        builder.setNegativeButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                isRequireCheck = true;
                obtainPermissions();
            }
        });

        // PermissionUtils.isNeedPermission decides whether a skip button is offered. When it
        // returns true, only the retry button is shown.
        if (PermissionUtils.getInstance().isNeedPermission(permissions)) {
            builder.setConfirm(null);
            builder.setPositiveButton(null);
        } else {
            builder.setConfirm(SOCommonUtil.S(this, "xp_bind_jump"));
            builder.setPositiveButton(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    allPermissionsGranted();
                }
            });
        }
        mApplyPermission = builder.create();
        // The isFinishing check keeps a dialog from being attached to an activity that is already
        // closing.
        if (!isFinishing() && !mApplyPermission.isShowing()) {
            mApplyPermission.show();
        }
    }

    /**
     * Same flow as createMissingPermissionDialog, but with the settings wording, and its main
     * button opens the app's system settings page.
     */
    public void openAppDetails(List<String> permissions) {
        // releaseDialog
        if (mApplyPermission != null && mApplyPermission.isShowing()) {
            mApplyPermission.dismiss();
        }
        if (mOpenAppSettingDialog != null && mOpenAppSettingDialog.isShowing()) {
            mOpenAppSettingDialog.dismiss();
        }
        String permissionsText = PermissionUtils.getInstance().getPermissionNames(permissions);
        StringBuilder sb = new StringBuilder();
        sb.append(SOCommonUtil.S(this, "xp_string_help_text1"));
        sb.append(SOCommonUtil.S(this, "xp_permission_setting1"));
        sb.append(permissionsText);
        sb.append(SOCommonUtil.S(this, "xp_permission_setting2"));

        String message = sb.toString();
        openAppDetailsBuilder = new XiPuDialog.Builder(this);
        openAppDetailsBuilder.setTitle(SOCommonUtil.S(this, "xp_help")).setMessage(message)
                .setCancel(SOCommonUtil.S(this, "xp_permission_to_setting"));
        openAppDetailsBuilder.setCancelable(false);
        openAppDetailsBuilder.setNegativeButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Re-armed before leaving, so the onResume on return re-checks both lists.
                isRequireCheck = true;
                startAppPermissionsSettings();
            }
        });

        // The same skip rule as the retry dialog: the button that goes straight to
        // allPermissionsGranted appears only when isNeedPermission returns false.
        if (PermissionUtils.getInstance().isNeedPermission(permissions)) {
            openAppDetailsBuilder.setConfirm(null);
            openAppDetailsBuilder.setPositiveButton(null);
        } else {
            openAppDetailsBuilder.setConfirm(SOCommonUtil.S(this, "xp_bind_jump"));
            openAppDetailsBuilder.setPositiveButton(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    allPermissionsGranted();
                }
            });
        }
        mOpenAppSettingDialog = openAppDetailsBuilder.create();
        if (!isFinishing() && !mOpenAppSettingDialog.isShowing()) {
            mOpenAppSettingDialog.show();
        }
    }

    // 启动应用的设置
    private void startAppPermissionsSettings() {
        // Opens the system details page for this package, where the user can switch on permissions
        // they blocked with "don't ask again".
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + this.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // NO_HISTORY keeps the settings screen out of the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }

    @Override
    public void releaseView() {
        // Called from the base onDestroy. Both dialogs are dismissed and the references dropped so
        // no window outlives the activity.
        if (mApplyPermission != null) {
            if (mApplyPermission.isShowing()) {
                mApplyPermission.dismiss();
            }
            mApplyPermission = null;
        }
        if (mOpenAppSettingDialog != null) {
            if (mOpenAppSettingDialog.isShowing()) {
                mOpenAppSettingDialog.dismiss();
            }
            mOpenAppSettingDialog = null;
        }

        builder = null;
        openAppDetailsBuilder = null;
    }
}
