/*
 * Holds the SDK's background executors and starts its repeating jobs, through one shared instance
 * with static pools. Getters create each executor on first use, and single-thread executors keep
 * each job type running in order on its own thread. startIdentityTimedJob counts seconds per user
 * and opens a forced identity page once the count reaches 3600. Heartbeat and request-queue work
 * is handed to their implementation objects together with a dedicated executor. onDestroy shuts
 * every pool down, stops the loops through their flags and nulls the fields, so a later start
 * builds fresh ones.
 */
package com.valtavo.msdk.manager.thraed;

import com.startobj.util.log.SOLogUtil;
import com.valtavo.msdk.manager.thraed.heartbeat.m.I.XiPuSDKHBMImpl;
import com.valtavo.msdk.manager.thraed.heartbeat.m.XiPuSDKHBM;
import com.valtavo.msdk.manager.thraed.heartbeat.p.XiPuSDKHBP;
import com.valtavo.msdk.manager.thraed.queue.m.I.XiPuSDKMImpl;
import com.valtavo.msdk.manager.thraed.queue.m.XiPuSDKM;
import com.valtavo.msdk.manager.thraed.queue.p.XiPuSDKP;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.SPUtil;
import com.valtavo.msdk.util.XiPuUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class XiPuThreadManager {

    private static XiPuThreadManager mInstance;
    //实名认证专用
    private static ExecutorService mSingleThreadPoolIdentityJob;
    //跑马灯专用
    private static ExecutorService mSingleThreadPoolMarqueeJob;
    /**
     * Cached pool: it creates threads on demand and reuses idle ones, for short unrelated tasks.
     */
    private static ExecutorService mCacheThreadPool;
    //心跳
    private static ExecutorService mSingleThreadPoolHeartbeat;
    //请求队列
    private static ExecutorService mSingleThreadPoolSDKRequest;

    /**
     * Heartbeat and request-queue implementations. They are static, so one object and its loop
     * flag are reused across calls until onDestroy sets them to null.
     */
    private static XiPuSDKHBM mXiPuSDKHBM;
    private static XiPuSDKM mXiPuSDKM;

    private static final String TAG = XiPuThreadManager.class.getName();

    public static XiPuThreadManager getInstance() {

        if (mInstance == null) {

            synchronized (XiPuThreadManager.class) {

                if (mInstance == null) {

                    mInstance = new XiPuThreadManager();

                }
            }
        }

        return mInstance;

    }

    /**
     * Created on first call. After onDestroy nulls the field, the next call builds a new executor,
     * since a shut-down executor rejects new tasks.
     */
    public ExecutorService getSinglePoolThreadForIdentityJob() {

        if (mSingleThreadPoolIdentityJob == null) {
            mSingleThreadPoolIdentityJob = Executors.newSingleThreadExecutor();
        }

        return mSingleThreadPoolIdentityJob;

    }

    public ExecutorService getSinglePoolThreadForMarqueeJob() {

        if (mSingleThreadPoolMarqueeJob == null) {
            mSingleThreadPoolMarqueeJob = Executors.newSingleThreadExecutor();
        }

        return mSingleThreadPoolMarqueeJob;

    }

    public ExecutorService getCachePoolThread() {

        if (mCacheThreadPool == null) {
            mCacheThreadPool = Executors.newCachedThreadPool();
        }

        return mCacheThreadPool;

    }

    /**
     * The run flag is set to true before the user check, so it is true even when no user is logged
     * in and no job starts. Each tick calls checkIdentityTime and then sleeps one second. The loop
     * ends when the flag turns false, whether from checkIdentityTime, from onDestroy or from any
     * exception inside a tick. Because the pool has one thread, a second call queues its loop
     * behind the first instead of running both at once.
     */
    public void startIdentityTimedJob(){

        SOLogUtil.d(TAG,"startIdentityTimedJob()");

        //初始化开启标识
        ParamUtil.setIsRunIdentityJob(true);

        //开始进行实名循环倒计时
        if(ParamUtil.getUserModel() != null){

            Runnable mIdentityRunnableIfNeed = new Runnable() {
                @Override
                public void run() {

                    while (ParamUtil.isIsRunIdentityJob()) {

                        try {

                            //检测是否需要显示实名
                            checkIdentityTime();

                            Thread.sleep(1000);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            //出现异常，结束runnable，跳出循环
                            ParamUtil.setIsRunIdentityJob(false);
                        }

                    }

                }
            };

            getInstance().getSinglePoolThreadForIdentityJob().execute(mIdentityRunnableIfNeed);

        }

    }

    /**
     * Called once per second by the identity loop. The user model and config are read without null
     * checks, so a null there ends the loop through its catch. The count is stored in SPUtil under
     * xp_show_identity_ plus the openid, so each user has a separate count. For example, a stored
     * 3599 becomes 3600 on this tick, and the next tick takes the else branch.
     */
    private void checkIdentityTime(){

        String openid = ParamUtil.getUserModel().getOpenid();

        int time = (int) SPUtil.getInstance().get("xp_show_identity_" + openid,0);

        if( time < 3600){

            SPUtil.getInstance().put("xp_show_identity_" + openid, time + 1);

        }else{

            //强制实名
            XiPuUtil.openUrl(XiPuUtil.mActivity, ParamUtil.getConfigModel().getForce_identity_url(), false);

            ParamUtil.setIsRunIdentityJob(false);

        }

    }


    /**
     * Creates the heartbeat executor and implementation on first use, then lets the implementation
     * submit its loop to that executor. Calling again while a loop runs submits another loop to
     * the same single thread, where it waits until the first one ends.
     */
    public void runSDKHeartbeat(XiPuSDKHBP listener) {

        if (mSingleThreadPoolHeartbeat == null) {
            mSingleThreadPoolHeartbeat = Executors.newSingleThreadExecutor();
        }

        if (mXiPuSDKHBM == null) {

            mXiPuSDKHBM = new XiPuSDKHBMImpl();

        }

        mXiPuSDKHBM.onRunSDKHeartBeat(mSingleThreadPoolHeartbeat, listener);

    }


    /**
     * Returns the shared request-queue object and creates it if needed; runSDKRequestThread uses
     * the same field, so callers and the queue loop work on one object.
     */
    public XiPuSDKM getSDKRequestQueue(){

        if(mXiPuSDKM != null){
            return mXiPuSDKM;
        }

        mXiPuSDKM = new XiPuSDKMImpl();

        return mXiPuSDKM;

    }


    /**
     * Same pattern as runSDKHeartbeat but with its own single-thread executor, so request work
     * never waits behind the heartbeat's sleeps.
     */
    public void runSDKRequestThread(XiPuSDKP listener) {

        if (mSingleThreadPoolSDKRequest == null) {
            mSingleThreadPoolSDKRequest = Executors.newSingleThreadExecutor();
        }

        if (mXiPuSDKM == null) {

            mXiPuSDKM = new XiPuSDKMImpl();

        }

        mXiPuSDKM.onRunSDKRequestQueue(mSingleThreadPoolSDKRequest, listener);

    }


    /**
     * shutdown lets a running task finish but accepts no new ones, so the identity flag is cleared
     * to make that loop exit. Each field is nulled so that the getters and run methods create new
     * executors on the next start.
     */
    public void onDestroy() {


        try {

            if (mSingleThreadPoolHeartbeat != null) {
                mSingleThreadPoolHeartbeat.shutdown();
                mSingleThreadPoolHeartbeat = null;
            }


            //结束实名认证job
            ParamUtil.setIsRunIdentityJob(false);

            if (mSingleThreadPoolIdentityJob != null) {
                mSingleThreadPoolIdentityJob.shutdown();
                mSingleThreadPoolIdentityJob = null;
            }


            if (mSingleThreadPoolMarqueeJob != null) {
                mSingleThreadPoolMarqueeJob.shutdown();
                mSingleThreadPoolMarqueeJob = null;
            }

            if (mSingleThreadPoolSDKRequest != null) {
                mSingleThreadPoolSDKRequest.shutdown();
                mSingleThreadPoolSDKRequest = null;
            }

            if (mCacheThreadPool != null) {
                mCacheThreadPool.shutdown();
                mCacheThreadPool = null;
            }

            // Stops the request queue and heartbeat loops through their status flags. Each flag
            // belongs to its instance, so the new instances of a later start run again.
            if (mXiPuSDKM != null) {
                mXiPuSDKM.onSDKRequestQueueStatus(false);
                mXiPuSDKM= null;
            }

            if (mXiPuSDKHBM != null) {
                mXiPuSDKHBM.onSDKHeartBeatStatus(false);
                mXiPuSDKHBM= null;
            }

        } catch (Exception ex) {

            ex.printStackTrace();

        }

    }
}
