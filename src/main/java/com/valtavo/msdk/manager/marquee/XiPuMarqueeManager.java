/*
 * Shows a scrolling announcement banner over the current activity on a schedule, and limits how
 * often it appears each day. startMarqueeTimedJob starts a background loop that calls
 * checkMarqueeRule once a second. While the clock is inside the configured window and today's
 * showing count is below the limit, that check counts mMarqueeIntervalTime down and, at zero, asks
 * showMarqueeView to build or reshow the banner on the UI thread. Hiding the banner, whether the
 * scroll ended, the text was tapped or the close button was pressed, goes through marqueeHide. It
 * records one showing under a per-day key in SPUtil and restarts the countdown. mMarqueeStatus
 * ends the loop, and the countdown field is read and written by both the worker and the UI thread.
 */
package com.valtavo.msdk.manager.marquee;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.date.DateUtils;
import com.startobj.util.device.SODensityUtil;
import com.startobj.util.log.SOLogUtil;
import com.valtavo.msdk.custom.view.MarqueeTextView;
import com.valtavo.msdk.manager.thraed.XiPuThreadManager;
import com.valtavo.msdk.model.MarqueeModel;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.SPUtil;
import com.valtavo.msdk.util.XiPuUtil;

public class XiPuMarqueeManager {

    private static final String TAG = XiPuMarqueeManager.class.getName();
    //单例
    private static XiPuMarqueeManager instance;

    private LinearLayout mMarqueeRoot;
    private Animation mMarquee_Animation_in;
    private AnimationDrawable mMarquee_horn_drawable;
    private MarqueeTextView mMarqueeTextView;

    /**
     * Converts the model's interval, given in minutes, to milliseconds: 1 minute becomes 60000 ms.
     */
    private static int mIntervalTimeScale = 1000 * 60; // default min
    /**
     * Milliseconds left before the banner may show again. Zero or less means it may show now.
     */
    private static volatile long mMarqueeIntervalTime;
    /**
     * Keeps the background loop running. Setting it to false ends the loop after the tick in
     * progress.
     */
    private static volatile boolean mMarqueeStatus = true;

    //加锁更新
    public static XiPuMarqueeManager getInstance() {
        // Lazy creation. The second null check inside the lock keeps two threads that both saw
        // null from each building an instance.
        if (instance == null) {
            synchronized (XiPuMarqueeManager.class) {
                if (instance == null) {
                    instance = new XiPuMarqueeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Passing false ends the running loop. Passing true does not restart a loop that has already
     * exited; only startMarqueeTimedJob does that.
     */
    public void setMarqueeStatus(boolean status){
        mMarqueeStatus = status;
    }

    // 初始化间隔时间参数
    private void initMarqueeParam() {
        SOLogUtil.d(TAG, "initMarqueeParam()");
        mMarqueeStatus = true;
        try {
            // Showings are counted under a key built from today's date, so the count starts again
            // from 0 on each new day. If the banner already showed today, the job resumes with a
            // full interval and does not show it at once.
            int mMarqueeCycles = (int) SPUtil.getInstance().get("xp_marquee_" + DateUtils.dayStr(System.currentTimeMillis())+"_cycles", 0);
            if (mMarqueeCycles > 0) {
                mMarqueeIntervalTime = ParamUtil.getMarqueeModel().getInterval() * mIntervalTimeScale;
            } else {
                mMarqueeIntervalTime = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mMarqueeIntervalTime = 0;
        }
    }

    // 判断是否可以展示跑马灯
    private void checkMarqueeRule(MarqueeModel marqueeModel) {
        SOLogUtil.d(TAG, "checkMarqueeRule()");
        long currentTime = System.currentTimeMillis();
        // The window runs from start_date plus start_time to end_date plus end_time as one
        // continuous span, not as a daily time slot. Outside it this call does nothing, and the
        // loop keeps polling.
        if (DateUtils.compareDateTime(DateUtils.dayStr(currentTime), marqueeModel.getStart_date(), "yyyy-MM-dd")
                && DateUtils.compareDateTime(marqueeModel.getEnd_date(), DateUtils.dayStr(currentTime), "yyyy-MM-dd")
                && currentTime >= DateUtils.dateToStamp(marqueeModel.getStart_date() + " " + marqueeModel.getStart_time())
                && currentTime < DateUtils.dateToStamp(marqueeModel.getEnd_date() + " " + marqueeModel.getEnd_time())) {
            // 未超出跑马灯有效日期 & 有效时间区域内
            int mMarqueeCycles = (int) SPUtil.getInstance().get("xp_marquee_" + DateUtils.dayStr(currentTime)+"_cycles", 0);
            // A count of 0 with a running countdown means the date key has changed since the last
            // showing. Dropping the leftover countdown lets the first showing of the new day
            // happen at once.
            if (mMarqueeCycles == 0 && mMarqueeIntervalTime > 0) {
                mMarqueeIntervalTime = 0;
                SOLogUtil.d(TAG, "marquee circle_times done init interval");
            }
            SOLogUtil.d(TAG, "mMarqueeCycles: " + mMarqueeCycles + "; marqueeModel.getCircle_times(): " + marqueeModel.getCircle_times());
            if (mMarqueeCycles < marqueeModel.getCircle_times()) {
                if (mMarqueeIntervalTime > 0)
                    mMarqueeIntervalTime = mMarqueeIntervalTime - 1000;
                SOLogUtil.d(TAG, "mMarqueeIntervalTime: " + mMarqueeIntervalTime);
                // While the marquee is visible the countdown stays at 0, so this runs every
                // second. showMarqueeView only acts when the view is hidden and the countdown is
                // still 0, and the countdown is only set again when the marquee is hidden.
                if (mMarqueeIntervalTime <= 0) {
                    // 播放跑马灯
                    try {
                        showMarqueeView(marqueeModel.getDistance_x(),
                                marqueeModel.getDistance_y(),
                                marqueeModel.getInterval(),
                                marqueeModel.getContent(),
                                marqueeModel.getLink());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // The daily limit is reached, so the loop stops. A later startMarqueeTimedJob is
                // needed to show the banner again.
                SOLogUtil.d(TAG, "marquee circle_times done");
                mMarqueeStatus = false;
            }
        }
    }

    private void showMarqueeView(final int distance_x, final int distance_y, final int interval, final String content, final String link) {
        XiPuUtil.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Once the views exist, later calls only reshow them. The content, link and
                // interval captured on the first build stay in the listeners, so later values
                // passed here are not applied.
                if (mMarqueeRoot != null && mMarqueeTextView != null) {
                    // The countdown is checked again here because this runnable runs later on the
                    // UI thread, and a hide in between may already have restarted it.
                    if (mMarqueeRoot.getVisibility() == View.GONE && mMarqueeIntervalTime <= 0) {
                        mMarqueeRoot.setVisibility(View.VISIBLE);
                        mMarqueeRoot.startAnimation(mMarquee_Animation_in);
                        mMarquee_horn_drawable.start();
                    }
                } else {
                    ViewGroup rootContent = (ViewGroup) XiPuUtil.mActivity.findViewById(android.R.id.content);
                    mMarqueeRoot = new LinearLayout(XiPuUtil.mActivity);
                    mMarqueeRoot.setGravity(Gravity.CENTER_HORIZONTAL);

                    // Values of 10 or more are read as percentages and smaller ones as tenths. For
                    // example, distance_x 80 gives 80/100, which is 0.8 of the screen width, and
                    // distance_x 5 gives 5/10, which is 0.5.
                    int distance_max_x = (distance_x >= 10) ? 100 : 10;
                    int distance_max_y = (distance_y >= 10) ? 100 : 10;

                    mMarquee_Animation_in = AnimationUtils.loadAnimation(XiPuUtil.mActivity, SOCommonUtil.getRes4Anim(XiPuUtil.mActivity, "xp_marquee_in"));
                    mMarquee_Animation_in.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The text only starts scrolling once the slide-in animation ends,
                            // both on the first build and on each reshow.
                            mMarqueeTextView.startScroll();
                        }
                    });

                    LinearLayout mMarqueeContainer = new LinearLayout(XiPuUtil.mActivity);
                    mMarqueeContainer.setBackgroundResource(SOCommonUtil.getRes4Dra(XiPuUtil.mActivity, "xp_bg_marquee"));
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (((double) distance_x / distance_max_x) * (double) SODensityUtil.getScreenWidth(XiPuUtil.mActivity)),
                            SODensityUtil.dip2px(XiPuUtil.mActivity, 35));
                    // The vertical offset is the same fraction applied to the screen height. For
                    // example, distance_y 20 gives 0.2 of the height as the top margin.
                    lp.topMargin = (int) (((double) distance_y / distance_max_y) * (double) SODensityUtil.getScreenHeight(XiPuUtil.mActivity));
                    mMarqueeContainer.setLayoutParams(lp);
                    mMarqueeContainer.setGravity(Gravity.CENTER_VERTICAL);
                    ImageView mMarquee_horn = new ImageView(XiPuUtil.mActivity);
                    lp = new LinearLayout.LayoutParams(SODensityUtil.dip2px(XiPuUtil.mActivity, 25), SODensityUtil.dip2px(XiPuUtil.mActivity, 25));
                    lp.leftMargin = SODensityUtil.dip2px(XiPuUtil.mActivity, 6);
                    mMarquee_horn.setLayoutParams(lp);
                    mMarquee_horn.setImageResource(SOCommonUtil.getRes4Dra(XiPuUtil.mActivity, "xp_marquee_list"));
                    // The horn's animation is started on each show and stopped on each hide.
                    mMarquee_horn_drawable = (AnimationDrawable) mMarquee_horn.getDrawable();
                    mMarqueeTextView = new MarqueeTextView(XiPuUtil.mActivity);
                    lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    lp.topMargin = SODensityUtil.dip2px(XiPuUtil.mActivity, 2);
                    lp.leftMargin = SODensityUtil.dip2px(XiPuUtil.mActivity, 8);
                    lp.rightMargin = SODensityUtil.dip2px(XiPuUtil.mActivity, 8);
                    mMarqueeTextView.setLayoutParams(lp);
                    mMarqueeTextView.setGravity(Gravity.CENTER_VERTICAL);
                    mMarqueeTextView.setContent(content);
                    mMarqueeTextView.setTextColor(Color.parseColor("#FFFFFF"));
                    mMarqueeTextView.setTextSize(14f);
                    mMarqueeTextView.setMarqueeListener(new MarqueeTextView.onMarqueeStatusListener() {
                        @Override
                        public void onStop() {
                            SOLogUtil.d(TAG, "marquee play stop");
                            // The end of the scroll hides the banner and starts the next
                            // countdown, just as a tap or a close does.
                            marqueeHide(interval);
                        }
                    });
                    mMarqueeTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SOLogUtil.d(TAG, "click marquee jump url");
                            // Hiding first means a tap counts as one showing before any link is
                            // opened. An empty link only hides the banner.
                            marqueeHide(interval);
                            if (!TextUtils.isEmpty(link)) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(link));
                                XiPuUtil.mActivity.startActivity(intent);
                            }
                        }
                    });
                    ImageView mMarquee_close = new ImageView(XiPuUtil.mActivity);
                    lp = new LinearLayout.LayoutParams(SODensityUtil.dip2px(XiPuUtil.mActivity, 25), SODensityUtil.dip2px(XiPuUtil.mActivity, 25));
                    lp.rightMargin = SODensityUtil.dip2px(XiPuUtil.mActivity, 6);
                    mMarquee_close.setLayoutParams(lp);
                    mMarquee_close.setImageResource(SOCommonUtil.getRes4Mip(XiPuUtil.mActivity, "xp_marquee_close"));
                    mMarquee_close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SOLogUtil.d(TAG, "click marquee close");
                            marqueeHide(interval);
                        }
                    });
                    mMarqueeContainer.addView(mMarquee_horn);
                    mMarqueeContainer.addView(mMarqueeTextView);
                    mMarqueeContainer.addView(mMarquee_close);
                    mMarqueeRoot.addView(mMarqueeContainer);
                    // Added as the last child of the activity's content frame, so it draws over
                    // the existing layout.
                    rootContent.addView(mMarqueeRoot);
                    mMarqueeRoot.startAnimation(mMarquee_Animation_in);
                    mMarquee_horn_drawable.start();
                }
            }
        });
    }

    private void marqueeHide(int interval) {
        // The visibility guard means that if several triggers fire for the same showing, such as
        // the scroll ending and a tap, the showing is counted and the countdown restarted only
        // once.
        if (mMarqueeRoot != null && mMarqueeRoot.getVisibility() == View.VISIBLE) {
            mMarqueeRoot.setVisibility(View.GONE);
            mMarqueeTextView.stopScroll();
            mMarquee_horn_drawable.stop();
            getInstance().setMarqueeNextPlayParam(interval);
        }
    }

    //开启定时任务
    public void startMarqueeTimedJob() {
        SOLogUtil.d(TAG, "startMarqueeTimedJob()");
        try {
            // The job starts only when a model exists and its end date has not passed. On each
            // tick the loop fetches the model again through ParamUtil.
            if (ParamUtil.getMarqueeModel() != null && DateUtils.compareDateTime(ParamUtil.getMarqueeModel().getEnd_date(), DateUtils.dayStr(System.currentTimeMillis()), "yyyy-MM-dd")) {
                initMarqueeParam();
                Runnable mMarqueeRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Each tick runs the rule check and then sleeps 1000 ms, which matches the
                        // 1000 ms the check subtracts from the countdown.
                        while (mMarqueeStatus) {
                            try {
                                checkMarqueeRule(ParamUtil.getMarqueeModel());
                                Thread.sleep(1000);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Any exception, including an interrupt during sleep, ends the
                                // loop for good.
                                mMarqueeStatus = false;
                            }
                        }
                    }
                };
                XiPuThreadManager.getInstance().getSinglePoolThreadForMarqueeJob().execute(mMarqueeRunnable);
            } else
                SOLogUtil.d(TAG, "startMarqueeTimedJob() 配置为null或截止日期已过");
        } catch (Exception e) {
            e.printStackTrace();
            SOLogUtil.e(TAG, "startMarqueeTimedJob() Exception: " + e.getMessage());
        }
    }

    //设置下次作业间隔
    public void setMarqueeNextPlayParam(int interval) {
        SOLogUtil.d(TAG, "setMarqueeNextPlayParam()");
        long currentTime = System.currentTimeMillis();
        int mMarqueeCycles = (int) SPUtil.getInstance().get("xp_marquee_" + DateUtils.dayStr(currentTime)+"_cycles", 0);
        // Adds one showing to today's stored count. checkMarqueeRule compares this count with
        // circle_times to stop the loop.
        mMarqueeCycles = mMarqueeCycles + 1;
        SPUtil.getInstance().put("xp_marquee_" + DateUtils.dayStr(currentTime)+"_cycles", mMarqueeCycles);
        // For example, interval 3 gives 180000 ms. At 1000 ms per tick, that is about 180 ticks,
        // roughly three minutes, before the next showing.
        mMarqueeIntervalTime = interval * mIntervalTimeScale;
    }

    public void stopMarqueeThread() {
        SOLogUtil.d(TAG, "stopMarqueeThread()");
        // The flag is cleared before shutdown because shutdown does not interrupt the running
        // task. The loop exits at its next check of the flag.
        mMarqueeStatus = false;
        try {
            XiPuThreadManager.getInstance().getSinglePoolThreadForMarqueeJob().shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onDestroy() {
        SOLogUtil.d(TAG, "onDestroy()");
        try {
            stopMarqueeThread();
            // Clears the children and the references so that a later showMarqueeView builds fresh
            // views. Any failure here is only logged.
            mMarqueeRoot.removeAllViews();
            mMarqueeRoot = null;
            mMarquee_Animation_in = null;
            mMarquee_horn_drawable = null;
            mMarqueeTextView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
