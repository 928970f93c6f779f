/*
 * A draggable floating menu ball that lives inside a RelativeLayout and is positioned only through
 * its left, top and right margins. At construction it takes its size and skin from the ball config
 * (a Glide-loaded remote image, or a bundled drawable as fallback), is placed at one of six edge
 * positions, and is scheduled to tuck away after 3 seconds. Touch handling drags the ball within
 * the parent, snaps it to the nearer side edge, opens the navigation dialog on a tap, and hides
 * the whole container when the finger enters a central zone. The margin fields are shared by the
 * touch code, autoEdge and the tuck handler, and each of them rewrites them.
 */
package com.valtavo.msdk.custom.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.device.SODensityUtil;
import com.startobj.util.log.SOLogUtil;
import com.valtavo.msdk.XiPuSDK;
import com.valtavo.msdk.callback.XiPuBallMoveCallback;
import com.valtavo.msdk.custom.dialog.XiPuNavigateDialog;
import com.valtavo.msdk.listener.XPSensorEventListener;
import com.valtavo.msdk.model.ConfigModel;
import com.valtavo.msdk.util.ParamUtil;

@SuppressLint("ViewConstructor")
public class MenuBallDynamicView extends ImageView {
    private static final String TAG = MenuBallDynamicView.class.getName();
    private Paint mPaint;
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * URL of the remote skin last chosen by initMenuBall; it is overwritten on every call while
     * the config is open.
     */
    private String mMenuBallUrl;
    /**
     * Ball size in pixels: 42dp by default, or the configured dp size of the unfolded or folded
     * image.
     */
    private int mMenuBallWidth = 0;
    private int mMenuBallHeight = 0;
    /**
     * Current position as margins inside the parent; right is only set to 0 or to minus half the
     * ball width on the right side.
     */
    private int mMarginLeft = 0;
    private int mMarginTop = 0;
    private int mMarginRight = 0;
    private int mLastX;
    private int mLastY;
    /**
     * Raw screen coordinates of the pointer at ACTION_DOWN, the origin for every drag offset.
     */
    private int mFirstX;
    private int mFirstY;
    /**
     * Margins right after the ACTION_DOWN snap; each move event adds its offset to these.
     */
    private int mLastMarginLeft = 0;
    private int mLastMarginTop = 0;
    private XiPuNavigateDialog mXiPuNavigateDialog;
    private Context mContext;
    /**
     * Starts true; cleared by sayGoodbye so the farewell runs at most once per view.
     */
    private boolean isSay;
    private XiPuBallMoveCallback mOnBallMoveListener;
    private XPSensorEventListener mXPSEListener;

    public MenuBallDynamicView(Context context, int position, int screenW, int screenH,
                               XiPuBallMoveCallback listener) {
        super(context);
        mScreenWidth = screenW;
        mScreenHeight = screenH;
        // The listener is stored after initViews, so nothing during initialisation may depend on
        // it.
        initViews(context, position);
        isSay = true;
        mOnBallMoveListener = listener;
    }

    /**
     * The order matters: initMenuBall sets the ball size, initCoordinate uses that size to compute
     * margins, and initMenuLocation copies both into the layout params.
     */
    private void initViews(Context context, int position) {
        mContext = context;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.TRANSPARENT);
        initMenuBall(true);
        initCoordinate(position);
        initMenuLocation();
        mBallHideHandler.sendEmptyMessageDelayed(0, 3000);
    }

    /**
     * isDefault true selects the unfolded image and false the folded one. The size fields change
     * right away, but the image arrives asynchronously through Glide.
     */
    private void initMenuBall(final boolean isDefault) {
        mMenuBallWidth = SODensityUtil.dip2px(mContext, 42);
        mMenuBallHeight = SODensityUtil.dip2px(mContext, 42);
        ConfigModel configModel = ParamUtil.getConfigModel();
        // Remote skins are used only when a config exists, it has a ball config and that config is
        // open; otherwise the bundled drawable is set at once.
        if (null != configModel && null != configModel.getBall_config() &&
                configModel.getBall_config().isOpen()) {
            if (isDefault) {
                mMenuBallUrl = configModel.getBall_config().getImages().getUnfold().getUrl();
                mMenuBallWidth = SODensityUtil.dip2px(mContext,
                        configModel.getBall_config().getImages().getUnfold().getWidth());
                mMenuBallHeight = SODensityUtil.dip2px(mContext,
                        configModel.getBall_config().getImages().getUnfold().getHeight());
            } else {
                mMenuBallUrl = configModel.getBall_config().getImages().getFold().getUrl();
                mMenuBallWidth = SODensityUtil.dip2px(mContext,
                        configModel.getBall_config().getImages().getFold().getWidth());
                mMenuBallHeight = SODensityUtil.dip2px(mContext,
                        configModel.getBall_config().getImages().getFold().getHeight());
            }

            // override makes Glide decode at the ball's pixel size, and DiskCacheStrategy.ALL
            // caches both the source and the resized result.
            Glide.with(mContext).load(mMenuBallUrl)
                    .override(mMenuBallWidth, mMenuBallHeight).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            // A failed download falls back to the same bundled drawable as a
                            // closed config.
                            setLocationMenu(isDefault);
                        }

                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            setBackground(resource);
                        }
                    });
        } else {
            SOLogUtil.e(TAG, "initMenuBall() ball config isopen = false");
            setLocationMenu(isDefault);
        }
    }

    /**
     * Chooses the bundled drawable by SDK type: the "press" name for the unfolded state and the
     * "normal" name for the folded one.
     */
    private void setLocationMenu(boolean isDefault) {
        if (ParamUtil.getSdkType().equals(ParamUtil.REN_WAN_SDK)) {
            setBackgroundResource(isDefault ? SOCommonUtil.getRes4Mip(mContext, "xp_bubble_press_rw")
                    : SOCommonUtil.getRes4Mip(mContext, "xp_bubble_normal_rw"));
        } else if (ParamUtil.getSdkType().equals(ParamUtil.YIN_WAN_SDK)) {
            setBackgroundResource(isDefault ? SOCommonUtil.getRes4Mip(mContext, "xp_bubble_press_yw")
                    : SOCommonUtil.getRes4Mip(mContext, "xp_bubble_normal_yw"));
        } else {
            setBackgroundResource(isDefault ? SOCommonUtil.getRes4Mip(mContext, "xp_bubble_press")
                    : SOCommonUtil.getRes4Mip(mContext, "xp_bubble_normal"));
        }
    }

    /**
     * Example with a 1080x1920 parent and a 126px ball: LEFT_CENTER gives top 960-63=897;
     * RIGHT_BOTTOM gives left 954 and top 1794. The left-side cases leave the right margin at its
     * default of 0.
     */
    private void initCoordinate(int position) {
        switch (position) {
            case XiPuSDK.LEFT_TOP:
                mMarginTop = 0;
                mMarginLeft = 0;
                break;
            case XiPuSDK.LEFT_CENTER:
                mMarginLeft = 0;
                mMarginTop = (mScreenHeight / 2) - (mMenuBallHeight / 2);
                break;
            case XiPuSDK.LEFT_BOTTOM:
                mMarginLeft = 0;
                mMarginTop = mScreenHeight - mMenuBallHeight;
                break;
            case XiPuSDK.RIGHT_TOP:
                mMarginTop = 0;
                mMarginLeft = mScreenWidth - mMenuBallWidth;
                mMarginRight = 0;
                break;
            case XiPuSDK.RIGHT_CENTER:
                mMarginTop = (mScreenHeight / 2) - (mMenuBallHeight / 2);
                mMarginLeft = mScreenWidth - mMenuBallWidth;
                mMarginRight = 0;
                break;
            case XiPuSDK.RIGHT_BOTTOM:
                mMarginTop = mScreenHeight - mMenuBallHeight;
                mMarginLeft = mScreenWidth - mMenuBallWidth;
                mMarginRight = 0;
                break;
            default:
                // Any other position value makes the constructor fail.
                throw new RuntimeException("Params Error in position");
        }
    }

    // 触摸事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed, so touches never reach views behind the ball.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cancels a pending tuck so it cannot move the ball during the drag.
                mBallHideHandler.removeMessages(0);
                RelativeLayout.LayoutParams layoutParams1 =
                        (RelativeLayout.LayoutParams) this.getLayoutParams();
                // The unfolded size comes back first, so the snap below uses the width the view
                // is laid out with.
                initMenuBall(true);
                // Pulls a tucked ball fully back on screen. Example: tucked right at left 1017 on
                // a 1080 width is more than 540, so it goes to 1080-126=954.
                if (this.mMarginLeft <= mScreenWidth / 2) {
                    this.mMarginLeft = 0;
                } else {
                    this.mMarginLeft = mScreenWidth - mMenuBallWidth;
                }
                layoutParams1.setMargins(this.mMarginLeft, this.mMarginTop, mMarginRight, 0);
                this.setLayoutParams(layoutParams1);

                // The size is refreshed from the grandparent after the snap, so the snap used the
                // old size and the move clamp uses the new one.
                RelativeLayout relativeLayout = (RelativeLayout) getParent();
                if (relativeLayout != null) {
                    ViewGroup parent = (ViewGroup) relativeLayout.getParent();
                    mScreenWidth = parent.getWidth();
                    mScreenHeight = parent.getHeight();
                }
                mFirstX = (int) event.getRawX();
                mFirstY = (int) event.getRawY();
                this.mLastMarginLeft = mMarginLeft;
                this.mLastMarginTop = mMarginTop;
                break;
            case MotionEvent.ACTION_MOVE:
                // The offset is measured from the down point rather than the previous event, so
                // each move recomputes the position from the recorded base.
                int dx = (int) event.getRawX() - mFirstX;
                int dy = (int) event.getRawY() - mFirstY;
                mMarginLeft = mLastMarginLeft + dx;
                mMarginTop = mLastMarginTop + dy;

                // 防止越界
                if (mMarginLeft <= 0) {
                    mMarginLeft = 0;
                } else if ((mMarginLeft + mMenuBallWidth) >= mScreenWidth) {
                    mMarginLeft = mScreenWidth - mMenuBallWidth;
                }
                if (mMarginTop <= 0) {
                    mMarginTop = 0;
                } else if ((mMarginTop + mMenuBallHeight) >= mScreenHeight) {
                    mMarginTop = mScreenHeight - mMenuBallHeight;
                }
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) this.getLayoutParams();
                layoutParams.setMargins(mMarginLeft, mMarginTop, mMarginRight, 0);
                this.setLayoutParams(layoutParams);
                mLastX = (int) event.getRawX();
                mLastY = (int) event.getRawY();

                // Half-size of the goodbye zone. Example: at 3x density it is 120px, so on
                // 1080x1920 the raw pointer must lie strictly within x 420..660 and y 840..1080.
                int center = SODensityUtil.dip2px(mContext, 40);

                if ((mLastX > (mScreenWidth / 2 - center) && mLastX < (mScreenWidth / 2 + center))
                        && (mLastY > (mScreenHeight / 2 - center) && mLastY < (mScreenHeight / 2 + center))) {
                    sayGoodbye();
                }

                // Tips show only when both axes moved more than 8px; a purely horizontal drag
                // never triggers them. The call repeats on every qualifying move event.
                if (Math.abs(mFirstX - mLastX) > 8 && Math.abs(mFirstY - mLastY) > 8
                        && mOnBallMoveListener != null) {
                    mOnBallMoveListener.showTips();
                }
                break;
            case MotionEvent.ACTION_UP:
                mLastX = (int) event.getRawX();
                mLastY = (int) event.getRawY();

                // A tap means both axes moved less than 8px, so exactly 8 counts as a drag.
                // Example: dx 5 and dy 3 open the dialog.
                if (Math.abs(mFirstX - mLastX) < 8 && Math.abs(mFirstY - mLastY) < 8) {
                    showNavigateDialog();
                    initMenuBall(true);
                    mBallHideHandler.sendEmptyMessageDelayed(0, 3000);
                } else {
                    // A drag re-arms the tuck timer and then snaps to the nearer side.
                    mBallHideHandler.sendEmptyMessageDelayed(0, 3000);
                    autoEdge();
                }

                // Tips are hidden on every release, tap or drag.
                if (mOnBallMoveListener != null) {
                    mOnBallMoveListener.hideTips();
                }
                break;
            default:
                break;
        }
        return true;
    }

    @SuppressLint("HandlerLeak")
    private Handler mBallHideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // 在屏幕最靠近的地方贴边停靠
                RelativeLayout.LayoutParams layoutParams1 =
                        (RelativeLayout.LayoutParams) MenuBallDynamicView.this.getLayoutParams();
                if (mMarginLeft <= mScreenWidth / 2) {
                    mMarginLeft = 0 - mMenuBallWidth / 2;
                    layoutParams1.setMargins(mMarginLeft, mMarginTop, mMarginRight, 0);
                    MenuBallDynamicView.this.setLayoutParams(layoutParams1);
                } else {
                    mMarginLeft = mScreenWidth - mMenuBallWidth / 2;
                    mMarginRight = 0 - mMenuBallWidth / 2;
                    layoutParams1.setMargins(mMarginLeft, mMarginTop, mMarginRight, 0);
                    MenuBallDynamicView.this.setLayoutParams(layoutParams1);
                }

                // Switches to the folded size and image; the layout params keep their existing
                // width and height.
                initMenuBall(false);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removed from its window (hidden, or the host activity is gone): no tuck is left pending.
        mBallHideHandler.removeMessages(0);
    }

    /**
     * The dialog is created once and reused on later taps.
     */
    private void showNavigateDialog() {
        if (mContext == null) {
            return;
        }
        if (mXiPuNavigateDialog == null) {
            mXiPuNavigateDialog = new XiPuNavigateDialog(mContext);
        }
        mXiPuNavigateDialog.show();
    }

    /**
     * Shows a short toast, vibrates for one second, then hides the parent container rather than
     * this view. Any exception while vibrating is printed, and the hide still goes ahead.
     */
    private void sayGoodbye() {
        if (!isSay) {
            return;
        }

        Toast.makeText(mContext, "下次再见，奴家会想你的！~", Toast.LENGTH_SHORT).show();
        try {
            Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RelativeLayout parent = (RelativeLayout) this.getParent();
        parent.setVisibility(GONE);
        parent.clearFocus();
        parent.setFocusable(false);
        // Cleared before the shake listener is bound, so later move events in the centre zone do
        // nothing.
        isSay = false;

        // 绑定摇一摇服务事件
        onMenuBallDismissing();
    }

    /**
     * An explicit pixel size replaces WRAP_CONTENT, and aligning to the parent's top-left makes
     * the margins absolute offsets.
     */
    private void initMenuLocation() {
        RelativeLayout.LayoutParams layoutParams1 =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams1.width = mMenuBallWidth;
        layoutParams1.height = mMenuBallHeight;

        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams1.setMargins(mMarginLeft, mMarginTop, mMarginRight, 0);
        this.setLayoutParams(layoutParams1);
    }

    // 在屏幕最靠近的地方贴边停靠
    public void autoEdge() {
        RelativeLayout relativeLayout = (RelativeLayout) getParent();
        RelativeLayout.LayoutParams layoutParams1 = null;
        ViewGroup parent = (ViewGroup) relativeLayout.getParent();
        if (parent == null) {
            return;
        }
        mScreenWidth = parent.getWidth();
        mScreenHeight = parent.getHeight();
        layoutParams1 = (RelativeLayout.LayoutParams) this.getLayoutParams();
        if (mMarginLeft <= mScreenWidth / 2) {
            mMarginLeft = 0;
        } else {
            mMarginLeft = mScreenWidth - mMenuBallWidth;
        }
        layoutParams1.setMargins(mMarginLeft, mMarginTop, mMarginRight, 0);
        this.setLayoutParams(layoutParams1);
    }

    // 绑定摇一摇监听事件
    private void onMenuBallDismissing() {
        if (mXPSEListener == null) {
            mXPSEListener = XPSensorEventListener.getInstance(mContext);
        }

        if (mXPSEListener != null) {
            mXPSEListener.setOnShakeListener(new XPSensorEventListener.OnShakeListener() {
                @Override
                public void onShake() {
                    if (mOnBallMoveListener != null) {
                        mOnBallMoveListener.onShake();
                    }
                }
            });
        }
    }
}
