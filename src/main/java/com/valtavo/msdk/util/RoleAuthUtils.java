/*
 * Guards role reporting in two ways. verifyRole flags a role that lacks any required field.
 * verificationOrSet keeps a persisted boolean per tag and role in SPUtil, so a report counts only
 * once across runs.
 */
package com.valtavo.msdk.util;

import android.app.Activity;
import android.text.TextUtils;

import com.startobj.util.log.SOLogUtil;
import com.valtavo.msdk.model.RoleModel;

/**
 * 角色参数校验及重复上报过滤
 */
public class RoleAuthUtils {

    private static final String TAG = RoleAuthUtils.class.getName();

    private static RoleAuthUtils mInstance;

    public static RoleAuthUtils getInstance() {
        if (mInstance == null) {
            synchronized (RoleAuthUtils.class) {
                if (mInstance == null) {
                    mInstance = new RoleAuthUtils();
                }
            }
        }
        return mInstance;
    }

    /**
     * 角色参数不完整时返回 true
     */
    public boolean verifyRole(RoleModel roleModel) {
        // A null role also counts as incomplete. viplevel and remainder are not checked.
        return roleModel == null
                || TextUtils.isEmpty(roleModel.getServerid())
                || TextUtils.isEmpty(roleModel.getServername())
                || TextUtils.isEmpty(roleModel.getRoleid())
                || TextUtils.isEmpty(roleModel.getRolename())
                || TextUtils.isEmpty(roleModel.getRolelevel());
    }

    /**
     * 已上报过(创建角色: 同一角色; 角色升级: 同一角色同一等级)返回 true, 否则记录并返回 false
     */
    public boolean verificationOrSet(Activity activity, String tag, RoleModel roleModel) {
        // Example key: with tag createRole, server 7 and role r1 the key is xp_createRole_7_r1.
        // For upgradeRole the level is added, as in xp_upgradeRole_7_r1_2, so each new level
        // passes once.
        String key = "xp_" + tag + "_" + roleModel.getServerid() + "_" + roleModel.getRoleid();
        if ("upgradeRole".equals(tag)) {
            key += "_" + roleModel.getRolelevel();
        }
        if ((Boolean) SPUtil.getInstance().get(key, false)) {
            SOLogUtil.d(TAG, tag + " already reported: " + key);
            return true;
        }
        // The key is set before the caller acts on the false result, so any later call with the
        // same key returns true, whatever the caller's outcome.
        SPUtil.getInstance().put(key, true);
        return false;
    }
}
