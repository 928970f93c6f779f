/*
 * Callback interface whose one method receives an array of strings.
 */
package com.valtavo.msdk.manager.thraed.heartbeat.p;

public interface XiPuSDKHBP {
    void onSDKHeartBeat(String[] datas);
}
