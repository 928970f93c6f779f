/*
 * Attaches a global-layout listener to the activity's content child. On each layout where the
 * visible frame's bottom has moved, it decides whether the soft keyboard is up, resizes the given
 * view and informs OnChangeHeightListener. getInstance returns a new object on every call, so the
 * caller must keep it. The caller must call init once the view has layout params, and call
 * releaseContext to detach the listener and drop all references.
 */
package com.valtavo.msdk.listener;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.startobj.util.log.SOLogUtil;

/**
 * 软键盘监听: watches the visible height of the activity's content. While the keyboard is up the
 * given view is made to end at the top of the keyboard, and its own height is restored when the
 * keyboard goes.
 */
public class KeyBoardListener {

    private static final String TAG = KeyBoardListener.class.getName();

    private Activity mActivity;
    private View mView;
    private OnChangeHeightListener mOnChangeHeightListener;
    private View mContentView;
    private int mOriginalHeight;
    private int mUsableHeightPrevious;
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;

    private KeyBoardListener(Activity activity, View view, OnChangeHeightListener listener) {
        this.mActivity = activity;
        this.mView = view;
        this.mOnChangeHeightListener = listener;
    }

    public static KeyBoardListener getInstance(Activity activity, View view, OnChangeHeightListener listener) {
        return new KeyBoardListener(activity, view, listener);
    }

    public void init() {
        SOLogUtil.d(TAG, "init()");
        FrameLayout content = (FrameLayout) mActivity.findViewById(android.R.id.content);
        mContentView = content.getChildAt(0);
        // Saved so the hidden branch can restore it; a special value such as MATCH_PARENT is
        // restored as that value.
        mOriginalHeight = mView.getLayoutParams().height;
        mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        };
        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mContentView.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom;
        // Layout passes fire often, so only a change in the visible bottom is handled. The
        // previous value starts at 0, so the first layout always reaches a branch, usually
        // onHidden.
        if (usableHeightNow == mUsableHeightPrevious) {
            return;
        }
        mUsableHeightPrevious = usableHeightNow;
        // The root view's height is taken as the full height with no keyboard.
        int usableHeightSansKeyboard = mContentView.getRootView().getHeight();
        int heightDifference = usableHeightSansKeyboard - usableHeightNow;
        ViewGroup.LayoutParams lp = mView.getLayoutParams();
        // The keyboard counts as shown when more than a quarter of the root height is covered.
        // E.g. root 2000 px: bottom 1200 gives 800 > 500, shown; bottom 1900 gives 100, hidden.
        if (heightDifference > usableHeightSansKeyboard / 4) {
            // 键盘弹出: the view ends where the keyboard begins
            int[] location = new int[2];
            mView.getLocationOnScreen(location);
            // E.g. visible bottom 1200 and view top at 300 on screen give height 900, so the view
            // ends where the keyboard begins.
            lp.height = usableHeightNow - location[1];
            mView.requestLayout();
            mOnChangeHeightListener.onShow(heightDifference);
        } else {
            // 键盘收起
            lp.height = mOriginalHeight;
            mView.requestLayout();
            mOnChangeHeightListener.onHidden();
        }
    }

    public void releaseContext() {
        SOLogUtil.d(TAG, "releaseContext()");
        if (mContentView != null) {
            mContentView.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }
        mOnGlobalLayoutListener = null;
        mContentView = null;
        mView = null;
        mActivity = null;
        mOnChangeHeightListener = null;
    }

    public interface OnChangeHeightListener {
        void onShow(int height);

        void onHidden();
    }
}
