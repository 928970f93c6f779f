/*
 * Shows and removes a draggable floating menu ball over an Activity's content view, through one
 * shared instance. showSDKMenu runs on the UI thread and checks that a user model exists and that
 * the config's ball switch is not off. It then removes any earlier ball and adds a new wrapper
 * that holds a hidden bottom tip bar and the ball view. The ball's callback toggles the tip bar
 * and, on shake, rebuilds the menu through XiPuSDK. hideSDKMenu and onDestroy detach the wrapper
 * and clear the stored view.
 */
package com.valtavo.msdk.manager.menu;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.device.SODensityUtil;
import com.startobj.util.log.SOLogUtil;
import com.valtavo.msdk.XiPuSDK;
import com.valtavo.msdk.callback.XiPuBallMoveCallback;
import com.valtavo.msdk.custom.view.MenuBallDynamicView;
import com.valtavo.msdk.model.ConfigModel;
import com.valtavo.msdk.util.ParamUtil;

public class XiPuMenuManager {

    /**
     * Created on the first getInstance call; the second null check inside the class lock keeps two
     * threads that both saw null from each building an object.
     */
    private static XiPuMenuManager mInstance;

    /**
     * The ball currently on screen, or null when none is shown; its parent is the wrapping
     * RelativeLayout that hideSDKMenu removes.
     */
    private MenuBallDynamicView mXiPuMenuBall;

    private static final String TAG = XiPuMenuManager.class.getName();


    public static XiPuMenuManager getInstance(){

        if(mInstance == null){

            synchronized (XiPuMenuManager.class){

                if(mInstance == null){

                    mInstance = new XiPuMenuManager();

                }
            }
        }

        return mInstance;
    }


    /**
     * Removes the whole wrapper (tip bar and ball), not just the ball, by going from the ball to
     * its parent layout and then to that layout's parent. If either parent is null it returns
     * early and mXiPuMenuBall stays set; the field is cleared only after a removal. Exceptions,
     * such as a parent that is not a RelativeLayout, are logged and not thrown.
     */
    public void hideSDKMenu() {

        try {

            if(mXiPuMenuBall != null){
                RelativeLayout mBallLayout = (RelativeLayout) mXiPuMenuBall.getParent();
                if(mBallLayout == null){
                    return;
                }
                ViewGroup mParentLayout = (ViewGroup) mBallLayout.getParent();
                if(mParentLayout == null){
                    return;
                }
                mParentLayout.removeView(mBallLayout);
                mXiPuMenuBall = null;
            }

        }catch (Exception ex){

            ex.printStackTrace();
            SOLogUtil.e(TAG,"hideSDKMenu() Exception: " + ex.getMessage());

        }

    }

    /**
     * location is passed unchanged to the ball view and reused when a shake rebuilds the menu. All
     * view work is posted with runOnUiThread, so the method returns before the ball exists; this
     * catch only sees failures of the posting itself, such as a null activity.
     */
    public void showSDKMenu(final Activity activity,final int location) {

        try {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    //未登陆
                    if(ParamUtil.getUserModel() == null){
                        SOLogUtil.e(TAG,"showSDKMenu() no login");
                        return;
                    }

                    // A missing config or a missing ball config counts as switched on; only an
                    // explicit isOpen() of false stops the ball.
                    ConfigModel configModel = ParamUtil.getConfigModel();

                    //开关控制
                    if(configModel != null
                            && configModel.getBall_config() != null
                            && !configModel.getBall_config().isOpen()){
                        SOLogUtil.e(TAG,"showSDKMenu() ball config isopen = false");
                        return;
                    }

                    //每次显示之前先隐藏
                    hideSDKMenu();

                    // Attaches to the activity's android.R.id.content view. Its current width and
                    // height are handed to the ball below, and they read 0 if that view has not
                    // been laid out yet.
                    ViewGroup mParentLayout = (ViewGroup)activity.findViewById(android.R.id.content);
                    RelativeLayout mBallLayout = new RelativeLayout(activity);
                    final RelativeLayout mTipLayout = new RelativeLayout(activity);
                    // The tip bar spans the full width, is 56 dp high and is pinned to the bottom
                    // of the wrapper; it starts GONE and only the ball callbacks show it.
                    RelativeLayout.LayoutParams mTipParams = new RelativeLayout.
                            LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            SODensityUtil.dip2px(activity,56));
                    mTipParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                    mTipLayout.setBackground(activity.getResources().getDrawable(SOCommonUtil
                            .getRes4Dra(activity,"xp_shadow_tip_ball")));
                    mTipLayout.setLayoutParams(mTipParams);

                    TextView mText = new TextView(activity);
                    RelativeLayout.LayoutParams mTextParams = new RelativeLayout.
                            LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);

                    mTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                    mText.setText(SOCommonUtil.S(activity,"xp_tip_move_ball"));
                    mText.setTextColor(Color.WHITE);
                    mText.setTextSize(12);
                    mText.setLayoutParams(mTextParams);

                    mTipLayout.addView(mText);

                    mTipLayout.setVisibility(View.GONE);

                    // The tip bar is added before the ball, so the ball is drawn above it where
                    // the two overlap.
                    mBallLayout.addView(mTipLayout);

                    mXiPuMenuBall = new MenuBallDynamicView(activity, location,
                            mParentLayout.getWidth(),mParentLayout.getHeight(), new XiPuBallMoveCallback() {
                        @Override
                        public void showTips() {
                            mTipLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void hideTips() {
                            mTipLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onShake() {

                            // Goes back through the SDK entry point with the same activity and
                            // location captured by this closure.
                            XiPuSDK.getInstance().hideBallMenu();
                            XiPuSDK.getInstance().showBallMenu(activity,location);

                        }
                    });
                    mXiPuMenuBall.setClickable(true);
                    mBallLayout.addView(mXiPuMenuBall);
                    // The wrapper is added last, so it sits above the content view's existing
                    // children.
                    mParentLayout.addView(mBallLayout);

                }
            });

        }catch (Exception ex){

            ex.printStackTrace();
            SOLogUtil.e(TAG,"showSDKMenu() Exception: " + ex.getMessage());

        }


    }


    /**
     * Same as hideSDKMenu, but it also clears the field when the ball had no parent and
     * hideSDKMenu returned early.
     */
    public void onDestroy() {

        hideSDKMenu();
        mXiPuMenuBall = null;

    }
}
