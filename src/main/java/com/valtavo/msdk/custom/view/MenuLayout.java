/*
 * Builds a horizontal row of menu entries from a list of BallMenuModel, with one inflated item for
 * each model whose is_show flag is 1. Callers chain setActivity, setMenuData and
 * setMenuLayoutClickListener, then call build, which empties the row and refills it. Each item
 * shows the model's name and an icon loaded by Glide. A click opens the model's base_url and then
 * notifies the listener.
 */
package com.valtavo.msdk.custom.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.device.SODensityUtil;
import com.valtavo.msdk.model.BallMenuModel;
import com.valtavo.msdk.util.XiPuUtil;

import java.util.List;

public class MenuLayout extends LinearLayout {
    private Activity mActivity;

    private List<BallMenuModel> mBallMenuModels;

    private OnMenuLayoutClickListener mOnMenuLayoutClickListener;

    public MenuLayout(Context context) {
        super(context);
    }

    public MenuLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The setters only store values; the screen does not change until build() runs.
     */
    public MenuLayout setMenuData(List<BallMenuModel> models){
        this.mBallMenuModels = models;
        return this;
    }

    public MenuLayout setActivity(Activity activity){
        this.mActivity = activity;
        return this;
    }

    public MenuLayout setMenuLayoutClickListener(OnMenuLayoutClickListener listener){
        this.mOnMenuLayoutClickListener = listener;
        return this;
    }

    public void build(){
        // Clearing first keeps a second build from duplicating items.
        removeAllViews();
        init();
    }

    private void init(){
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Without an activity the row stays empty, since inflation, resource lookups, Glide and
        // opening links all use it.
        if(mActivity == null){
            Log.d(XiPuUtil.TAG,"MenuLayout mActivity is null");
            return;
        }

        // A null or empty list also leaves the row empty.
        if(mBallMenuModels != null && mBallMenuModels.size()>0){
            for(int i=0;i<mBallMenuModels.size();i++){
                final BallMenuModel ballMenuModel = mBallMenuModels.get(i);
                // Models with any other is_show value are skipped.
                if(ballMenuModel.getIs_show() == 1){
                    LinearLayout mBallItemLayout = (LinearLayout) LayoutInflater.from(mActivity).inflate(SOCommonUtil.getRes4Lay(mActivity,"xp_bubble_item2"), null);
                    final ImageView mMenuIcon = (ImageView) mBallItemLayout.findViewById(SOCommonUtil.getRes4Id(mActivity,"xp_menu_icon"));
                    TextView mMenuName = (TextView) mBallItemLayout.findViewById(SOCommonUtil.getRes4Id(mActivity,"xp_menu_name"));
                    // An empty name keeps whatever text the item layout defines.
                    if(!TextUtils.isEmpty(ballMenuModel.getMenu_name())){
                        mMenuName.setText(ballMenuModel.getMenu_name());
                    }
                    if(!TextUtils.isEmpty(ballMenuModel.getIcon())) {
                        // The icon loads asynchronously and is set into the captured ImageView
                        // when ready. An empty icon URL keeps the layout's default image.
                        Glide.with(mActivity)
                                .load(ballMenuModel.getIcon())
                                .into(new SimpleTarget<GlideDrawable>() {
                                    @Override
                                    public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                        if (glideDrawable != null) {
                                            mMenuIcon.setImageDrawable(glideDrawable);
                                        }
                                    }
                                });
                    }
                    LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    // 10 dp on each side, so neighbouring items end up 20 dp apart.
                    layoutParams.setMargins(SODensityUtil.dip2px(mActivity, 10), 0, SODensityUtil.dip2px(mActivity, 10), 0);
                    addView(mBallItemLayout, layoutParams);

                    mBallItemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The link opens before the listener runs; the floating ball's
                            // listener dismisses the popup.
                            XiPuUtil.openUrl(mActivity,ballMenuModel.getBase_url(),true);
                            if(mOnMenuLayoutClickListener != null){
                                mOnMenuLayoutClickListener.onMenuClick();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface OnMenuLayoutClickListener{
        void onMenuClick();
    }
}
