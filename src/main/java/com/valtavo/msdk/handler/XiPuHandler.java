/*
 * Turns numeric message codes posted to the main looper into calls on XiPuHandlerCallback or on
 * the floating menu, so senders on any thread reach UI code on the main thread. Codes 4001 to 4003
 * map to the three onCheckUpdate tags, and only 4001 passes msg.obj along. Unknown codes are
 * ignored.
 */
package com.valtavo.msdk.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valtavo.msdk.XiPuSDK;
import com.valtavo.msdk.callback.XiPuHandlerCallback;
import com.valtavo.msdk.manager.menu.XiPuMenuManager;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.XiPuUtil;

/**
 * SDK 消息处理 (主线程)
 */
public class XiPuHandler extends Handler {

    private XiPuHandlerCallback mCallback;

    public XiPuHandler(XiPuHandlerCallback callback) {
        // Bound to the main looper whatever thread constructs the handler.
        super(Looper.getMainLooper());
        this.mCallback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // 初始化
            case 2000:
                mCallback.onSDKInit();
                break;
            // 版本更新
            case 4001:
                mCallback.onCheckUpdate("check_update_success", msg.obj);
                break;
            case 4002:
                mCallback.onCheckUpdate("check_update_failure", null);
                break;
            case 4003:
                mCallback.onCheckUpdate("check_update_normal", null);
                break;
            // 退出
            case 4004:
                mCallback.onSDKExit();
                break;
            // config 检查
            case 4005:
                // Readiness means ParamUtil holds a config model at the moment the message is
                // handled, not when it was sent.
                mCallback.onCheckConfig(ParamUtil.getConfigModel() != null);
                break;
            // 显示悬浮球
            case 4006:
                // Shows the menu at LEFT_CENTER on whichever activity XiPuUtil.mActivity holds at
                // handling time.
                XiPuMenuManager.getInstance().showSDKMenu(XiPuUtil.mActivity, XiPuSDK.LEFT_CENTER);
                break;
            // 隐藏悬浮球
            case 4007:
                XiPuMenuManager.getInstance().hideSDKMenu();
                break;
            // 防沉迷下线
            case 4008:
                mCallback.onExitAntiAddiction();
                break;
            // 防沉迷提示
            case 4009:
                mCallback.onShowAntiAddiction();
                break;
            default:
                break;
        }
    }
}
