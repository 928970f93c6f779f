/*
 * Scrolls its single line of text by animating scrollX linearly with a ValueAnimator at a constant
 * on-screen speed. The mCancelled flag separates a finished pass from one cut short, so onStop
 * fires only for natural ends. Both the view width and the text width are read when startScroll
 * runs, so the view should be laid out first.
 */
package com.valtavo.msdk.custom.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

/**
 * 跑马灯文本: startScroll() moves the text once from the right edge of the view until it has left
 * at the left edge, then reports onStop(). stopScroll() ends a pass without reporting it.
 */
public class MarqueeTextView extends TextView {

    // 滚动速度 dp/s
    private static final int SCROLL_SPEED_DP = 60;

    private ValueAnimator mAnimator;
    private boolean mCancelled;
    private onMarqueeStatusListener mMarqueeListener;

    public MarqueeTextView(Context context) {
        super(context);
        setSingleLine(true);
    }

    public void setContent(String text) {
        setText(text);
    }

    public void setMarqueeListener(onMarqueeStatusListener listener) {
        this.mMarqueeListener = listener;
    }

    // 从右向左滚动一遍
    public void startScroll() {
        stopScroll();
        // Starting at minus the view width places the text just beyond the right edge; ending at
        // the text's measured width leaves it fully past the left edge.
        int start = -getWidth();
        int end = (int) getPaint().measureText(getText().toString());
        float density = getResources().getDisplayMetrics().density;
        // Duration is distance in px times 1000 divided by speed in px/s. E.g. view 300 px, text
        // 600 px, density 2: 900 × 1000 / 120 = 7500 ms.
        long duration = (long) ((end - start) * 1000 / (SCROLL_SPEED_DP * density));
        // Reset after stopScroll, whose cancel set the flag through the old animator's listener,
        // so the new pass can report its end.
        mCancelled = false;
        mAnimator = ValueAnimator.ofInt(start, end);
        mAnimator.setDuration(duration);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // onAnimationEnd also runs after a cancel, so this flag is what keeps a cancelled
                // pass from reporting onStop.
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCancelled && mMarqueeListener != null) {
                    mMarqueeListener.onStop();
                }
            }
        });
        mAnimator.start();
    }

    public void stopScroll() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        // Returns the text to its resting position even when no animation was running.
        scrollTo(0, 0);
    }

    public interface onMarqueeStatusListener {
        void onStop();
    }
}
