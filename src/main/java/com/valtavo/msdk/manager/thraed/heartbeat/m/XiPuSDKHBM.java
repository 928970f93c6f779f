/*
 * Contract for the heartbeat loop: start it on a given executor with a listener, and switch its
 * run flag.
 */
package com.valtavo.msdk.manager.thraed.heartbeat.m;

import com.valtavo.msdk.manager.thraed.heartbeat.p.XiPuSDKHBP;

import java.util.concurrent.ExecutorService;

/**
 * sdk 心跳接口
 */

public interface XiPuSDKHBM {


    public void onRunSDKHeartBeat(ExecutorService mThreadPool, XiPuSDKHBP listener);

    public void onSDKHeartBeatStatus(boolean status);


}
