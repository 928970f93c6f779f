/*
 * Contract for a request queue: add entries, start a worker on an executor with a callback target,
 * and set its run flag. The tag constants name request kinds and third-party reports that the
 * implementation compares against model tags.
 */
package com.valtavo.msdk.manager.thraed.queue.m;

import com.valtavo.msdk.manager.thraed.queue.p.XiPuSDKP;
import com.valtavo.msdk.model.RequestModel;

import java.util.concurrent.ExecutorService;

public interface XiPuSDKM {
    String SDK_ACTIVATE = "activate";           // 激活
    String SDK_BIND_ID_STATUS = "bindIdStatus"; // 上传身份证信息
    String SDK_REPORT_KS = "report_ks";         // 上报快手
    String SDK_UPGRADE_ROLE = "upgradeRole";    // 角色升级
    String SDK_CREATE_ROLE = "createRole";      // 角色创建
    String SDK_LOGIN_ROLE = "loginRole";        // 角色登录
    String SDK_REPORT_JRTT = "report_jrtt";     // 上报头条
    String SDK_REPORT_UC = "report_uc";         // 上报UC

    void onSDKRequestQueueStatus(boolean isRunThread);

    void onJoinSDKRequestQueue(RequestModel requestModel);

    void onRunSDKRequestQueue(ExecutorService tp,XiPuSDKP xiPuSDKP);
}
