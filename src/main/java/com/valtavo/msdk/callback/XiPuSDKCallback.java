package com.valtavo.msdk.callback;

import java.util.HashMap;

/**
 * 游戏实现的 SDK 回调
 */
public interface XiPuSDKCallback {

    /**
     * 登录成功: sign, openid, timestamp (String), is_newuser (Boolean), identity_status (String)
     */
    void loginSuccess(HashMap<String, Object> data);

    /**
     * 切换账号 / 注销
     */
    void changeAccount();

    /**
     * 退出游戏
     */
    void exit();

    void paySuccess();

    void payFailure(String msg);
}
