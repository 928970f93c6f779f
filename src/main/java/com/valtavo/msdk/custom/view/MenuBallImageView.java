/*
 * Draws a draggable floating ball inside a RelativeLayout, placed only through its left, top and
 * right margins, which the mMargin fields mirror. Construction puts it at one of six edge slots,
 * builds its popup menu and schedules mBallHideHandler to tuck it half off-screen after 3 seconds.
 * A tap opens the popup menu, and a drag moves the ball and snaps it to the nearer side on
 * release. Dragging the finger into a square at the container centre hides the container and arms
 * a shake listener. Each touch cancels or re-arms the pending hide message, so the ball tucks away
 * only after 3 seconds idle.
 */
package com.valtavo.msdk.custom.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.device.SODensityUtil;
import com.valtavo.msdk.XiPuSDK;
import com.valtavo.msdk.callback.XiPuBallMoveCallback;
import com.valtavo.msdk.listener.XPSensorEventListener;
import com.valtavo.msdk.model.BallMenuModel;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.XiPuUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * desc: 悬浮球
 */
public class MenuBallImageView extends ImageView {
    /**
     * Created on the first tap by showBallMenu and reused for every later tap.
     */
    public PopupWindow popupWindow = null;
    private Paint mPaint;
    private Context mContext;
    /**
     * Side of the square ball in pixels: 42 dp scaled by density, which is 126 px at 3x. Every
     * edge and centre calculation subtracts it or half of it.
     */
    private int mBallSize = 0;
    /**
     * 屏宽和屏高
     */
    private int mScreenWidth, mScreenHeight;
    /**
     * Applied as RelativeLayout margins: mMarginLeft is the ball's x and mMarginTop its y.
     * mMarginRight is only ever 0 or minus half a ball, the latter when the ball tucks against the
     * right side.
     */
    private int mMarginLeft = 0;
    private int mMarginTop = 0;
    private int mMarginRight = 0;

    /**
     * Margins at ACTION_DOWN. Each move adds the finger's total offset since touch-down to these,
     * so errors do not build up across move events.
     */
    private int mLastMarginLeft = 0;
    private int mLastMarginTop = 0;

    /**
     * Raw screen coordinates of the finger at touch-down and at the latest move or release. A
     * release counts as a tap when they differ by less than 8 px on both axes.
     */
    private int mFirstX, mFirstY;
    private int mLastX, mLastY;

    /**
     * True until the ball is removed through the centre zone. sayGoodbye checks it, so the toast,
     * vibration and hiding happen only once for this view.
     */
    private boolean isSay;

    /**
     * The row built by setupMenuItem; it becomes the popup's content.
     */
    private LinearLayout mMenuLayout;
    private XiPuBallMoveCallback mOnBallMoveListener;
    private XPSensorEventListener mXPSEListener;

    protected int mMenuLayoutWidth;

    /**
     * This ball's own menu icons. setupMenuItem() clears and refills it; index 0 is the left icon
     * and index 1 the right icon.
     */
    private List<ImageView> mMenuImg = new ArrayList<>();

    /**
     * Mipmap ids for the ball's two looks: press while it is active, normal once it has tucked
     * away. initResID may swap them for per-SDK variants.
     */
    int xp_bubble_press, xp_bubble_normal;
    Drawable drawableLeftBg;
    Drawable drawableRightBg;

    /**
     * screenWidth and screenHeight are needed here because initCoordinate uses them before any
     * layout; touch and edge handling later refresh them from the container. The callback is
     * stored after initView, so nothing during construction reaches it.
     */
    public MenuBallImageView(Context context, int position, int screenWidth, int screenHeight, XiPuBallMoveCallback onBallMoveListener) {
        super(context);
        this.mScreenWidth = screenWidth;
        this.mScreenHeight = screenHeight;
        initView(context, position);
        isSay = true;
        this.mOnBallMoveListener = onBallMoveListener;
    }

    /**
     * Order matters: mBallSize and the resource ids must exist before initCoordinate and
     * setupMenuItem use them, and the margins must be set before setBallDefaultLocation copies
     * them into the layout params.
     */
    private void initView(Context context, int position) {
        this.mContext = context;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.TRANSPARENT);

        mBallSize = SODensityUtil.dip2px(mContext, 42);
        initResID();
        //坐标位置
        initCoordinate(position);

        setBallDefaultLocation();
        setMenuLayout();
        setBackgroundResource(xp_bubble_press);
        // Message 0 is the only message the handler acts on. After 3 s with no touch, the ball
        // tucks against its edge.
        mBallHideHandler.sendEmptyMessageDelayed(0, 3000);
    }

    /**
     * 初始化资源ID
     */
    private void initResID() {
        // mutate() gives each drawable its own state, so using it as the menu background does not
        // change other users of the same resource.
        drawableLeftBg = getResources().getDrawable(SOCommonUtil.getRes4Dra(mContext, "xp_menu_left_bg")).mutate();
        drawableRightBg = getResources().getDrawable(SOCommonUtil.getRes4Dra(mContext, "xp_menu_right_bg")).mutate();
        xp_bubble_press = SOCommonUtil.getRes4Mip(mContext, "xp_bubble_press");
        xp_bubble_normal = SOCommonUtil.getRes4Mip(mContext, "xp_bubble_normal");
        // The two SDK types checked here get their own bubble images; any other type keeps
        // xp_bubble_press and xp_bubble_normal.
        if (ParamUtil.getSdkType().equals(ParamUtil.REN_WAN_SDK)){
            xp_bubble_press = SOCommonUtil.getRes4Mip(mContext, "xp_bubble_press_rw");
            xp_bubble_normal = SOCommonUtil.getRes4Mip(mContext, "xp_bubble_normal_rw");
        }else if (ParamUtil.getSdkType().equals(ParamUtil.YIN_WAN_SDK)){
            xp_bubble_press = SOCommonUtil.getRes4Mip(mContext, "xp_bubble_press_yw");
            xp_bubble_normal = SOCommonUtil.getRes4Mip(mContext, "xp_bubble_normal_yw");
        }
    }

    /**
     * 设置初始化位置
     */
    private void setBallDefaultLocation() {
        // Anchored to the parent's top-left, so the margins act as absolute x and y within the
        // container; the bottom margin stays 0.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mBallSize, mBallSize);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.setMargins(mMarginLeft, mMarginTop, mMarginRight, 0);
        setLayoutParams(layoutParams);
    }

    /**
     * 坐标初始化
     *
     * @param position initView()参数
     */
    private void initCoordinate(int position) {
        // 设置位置
        switch (position) {
            // Example with width 1080, height 1920 and a 126 px ball: LEFT_CENTER gives top 960 -
            // 63 = 897, and RIGHT_BOTTOM gives left 954 and top 1794.
            case XiPuSDK.LEFT_TOP:
                mMarginTop = 0;
                mMarginLeft = 0;
                break;
            case XiPuSDK.LEFT_CENTER:
                mMarginLeft = 0;
                mMarginTop = mScreenHeight / 2 - mBallSize / 2;
                break;
            case XiPuSDK.LEFT_BOTTOM:
                mMarginLeft = 0;
                mMarginTop = mScreenHeight - mBallSize;
                break;
            case XiPuSDK.RIGHT_TOP:
                mMarginTop = 0;
                mMarginLeft = mScreenWidth - mBallSize;
                mMarginRight = 0;
                break;
            case XiPuSDK.RIGHT_CENTER:
                mMarginTop = mScreenHeight / 2 - mBallSize / 2;
                mMarginLeft = mScreenWidth - mBallSize;
                mMarginRight = 0;
                break;
            case XiPuSDK.RIGHT_BOTTOM:
                mMarginTop = mScreenHeight - mBallSize;
                mMarginLeft = mScreenWidth - mBallSize;
                mMarginRight = 0;
                break;
            default:
                // Any position other than the six constants makes construction fail with a
                // RuntimeException.
                throw new RuntimeException("Params Error in position");
        }
    }

    /**
     * Runs on the thread that created the view. Message 0 moves the ball so half of it hangs off
     * the nearer side, then switches to the normal image.
     */
    @SuppressLint("HandlerLeak")
    private Handler mBallHideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
                    // A ball exactly at the midpoint goes left. With width 1080 and a 126 px ball,
                    // a left margin of 954 is past 540, so left becomes 1017 and right becomes
                    // -63, leaving 63 px visible; on the left side, left becomes -63.
                    if (mMarginLeft <=  (mScreenWidth / 2)) {
                        mMarginLeft = 0 - mBallSize / 2;
                    } else {
                        mMarginLeft = mScreenWidth - mBallSize / 2;
                        mMarginRight = 0 - mBallSize / 2;
                    }
                    layoutParams.setMargins(mMarginLeft, mMarginTop, mMarginRight, 0);
                    setLayoutParams(layoutParams);
                    setBackgroundResource(xp_bubble_normal);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removed from its window: no hide is left pending.
        mBallHideHandler.removeMessages(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Cancels the pending tuck so the ball does not jump while the finger is on it.
                mBallHideHandler.removeMessages(0);
                //获取自定义悬浮球的父布局宽高
                RelativeLayout mRelativeLayout = (RelativeLayout) getParent();
                // Bounds are read from the container's parent, so the clamping below uses its
                // measured size instead of the constructor values.
                if (mRelativeLayout != null) {
                    ViewGroup parent = (ViewGroup) mRelativeLayout.getParent();
                    //拿到屏幕的宽高
                    mScreenWidth = parent.getWidth();
                    mScreenHeight = parent.getHeight();
                }
                setBackgroundResource(xp_bubble_press);
                mFirstX = (int) event.getRawX();
                mFirstY = (int) event.getRawY();
                // The start margins are saved once per gesture; ACTION_MOVE always measures from
                // these.
                mLastMarginLeft = mMarginLeft;
                mLastMarginTop = mMarginTop;
                break;

            case MotionEvent.ACTION_MOVE:
                // Offsets are taken from the touch-down point, not from the previous move event.
                int mOffsetX = (int) event.getRawX() - mFirstX;
                int mOffsetY = (int) event.getRawY() - mFirstY;
                //设置及判断新的位置
                mMarginLeft = mLastMarginLeft + mOffsetX;
                mMarginTop = mLastMarginTop + mOffsetY;
                // Clamps so the whole ball stays inside. For example, a left of -20 becomes 0, and
                // with width 1080 and a 126 px ball, a left of 1000 becomes 954.
                if (mMarginLeft <= 0) {
                    mMarginLeft = 0;
                } else if (mMarginLeft + mBallSize >= mScreenWidth) {
                    mMarginLeft = mScreenWidth - mBallSize;
                }
                if (mMarginTop <= 0) {
                    mMarginTop = 0;
                } else if (mMarginTop + mBallSize >= mScreenHeight) {
                    mMarginTop = mScreenHeight - mBallSize;
                }
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
                params.setMargins(mMarginLeft, mMarginTop, mMarginRight, 0);
                setLayoutParams(params);
                mLastX = (int) event.getRawX();
                mLastY = (int) event.getRawY();

                // The removal zone is a square 80 dp wide centred on the container and tested
                // against the finger's raw position. mTop holds the smaller y bound; at 3x
                // density and height 1920 the zone spans y 840 to 1080.
                int zoneLength = SODensityUtil.dip2px(mContext, 40);
                int mLeft = (mScreenWidth / 2) - (zoneLength);
                int mRight = (mScreenWidth / 2) + (zoneLength);
                int mTop = (mScreenHeight / 2) - (zoneLength);
                int mBottom = (mScreenHeight / 2) + (zoneLength);
                //判断是否在可移除区域
                if (mLastX > mLeft && mLastX < mRight
                        && mLastY > mTop && mLastY < mBottom) {
                    sayGoodbye();
                }
                // Tips appear only once the finger has moved more than 8 px on both axes, so a
                // purely horizontal or vertical drag does not trigger them.
                if (Math.abs(mFirstX - mLastX) > 8 && Math.abs(mFirstY - mLastY) > 8) {
                    if (mOnBallMoveListener != null) {
                        mOnBallMoveListener.showTips();
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                mLastX = (int) event.getRawX();
                mLastY = (int) event.getRawY();
                // Under 8 px on both axes counts as a tap; 8 px or more on either axis is treated
                // as a drag.
                if (Math.abs(mFirstX - mLastX) < 8 && Math.abs(mFirstY - mLastY) < 8) {
                    showBallMenu();
                } else {
                    //一定时间后隐藏
                    mBallHideHandler.sendEmptyMessageDelayed(0, 3000);
                    //贴边处理
                    autoEdge();
                }
                // Runs after both taps and drags, so tips shown during a move are cleared on every
                // release.
                if (mOnBallMoveListener != null) {
                    mOnBallMoveListener.hideTips();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 移除
     * 提示语隐藏
     */
    private void sayGoodbye() {
        // Every move event inside the zone calls this method; the flag lets only the first call
        // act.
        if (!isSay) {
            return;
        }
        Toast.makeText(mContext, "下次再见，奴家会想你的！~", Toast.LENGTH_SHORT).show();
        try {
            // If getting the service or vibrating throws, for example without the vibrate
            // permission, the error is printed and removal still continues.
            Vibrator vibrator= (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The whole container is hidden, not just the ball, and isSay is cleared so further moves
        // cannot repeat this.
        RelativeLayout parent = (RelativeLayout) getParent();
        parent.setVisibility(GONE);
        parent.clearFocus();
        parent.setFocusable(false);
        isSay = false;
        //注册摇一摇监听
        onMenuBallDismissing();


    }

    /**
     * 准备用户再次启动此球
     * 震动
     */
    private void onMenuBallDismissing() {
        // The listener instance is fetched once, cached and checked for null before use. Each call
        // replaces its shake callback with one that forwards to the move callback.
        if (mXPSEListener == null) {
            mXPSEListener = XPSensorEventListener.getInstance(mContext);
        }
        if(mXPSEListener != null) {
            mXPSEListener.setOnShakeListener(new XPSensorEventListener.OnShakeListener() {
                @Override
                public void onShake() {
                    if(mOnBallMoveListener != null) {
                        mOnBallMoveListener.onShake();
                    }
                }
            });
        }
    }
    /**
     * 边缘处理
     */
    public void autoEdge(){
        // Snaps horizontally only, so the top stays where the drag left it. Width and height are
        // refreshed from the container's parent first.
        RelativeLayout mRelativeLayout = (RelativeLayout)getParent();
        ViewGroup parent = (ViewGroup) mRelativeLayout.getParent();
        if (parent == null) {
            return;
        }
        mScreenWidth = parent.getWidth();
        mScreenHeight = parent.getHeight();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        // With width 1080 and a 126 px ball, a release at left 600 snaps to 954, while one at 540
        // snaps to 0.
        if (mMarginLeft <= (mScreenWidth / 2)) {
            mMarginLeft = 0;
        } else {
            mMarginLeft = mScreenWidth - mBallSize;
        }
        params.setMargins(mMarginLeft, mMarginTop, mMarginRight, 0);
        setLayoutParams(params);
    }
    /**
     * 显示菜单
     */
    @SuppressLint("NewApi")
    private void showBallMenu() {
        // Nothing opens if the menu row was never built.
        if(mMenuLayout == null){
            return;
        }
        if(popupWindow == null) {
            // Built once and kept in popupWindow; setFocusable(false) below overrides the true
            // passed to the constructor.
            popupWindow = new PopupWindow(mMenuLayout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(null);
            popupWindow.setOutsideTouchable(true);//点击其他地方消失
            popupWindow.setFocusable(false);
            popupWindow.setAnimationStyle(SOCommonUtil.getRes4Sty(mContext, "xp_ball_style"));
        }
        // The ball is hidden while the menu is open; the row's end icon stands in for it, and the
        // dismiss listener below shows the ball again.
        setVisibility(GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        // Snapping undoes a half-hidden tuck but changes only x, so the y that getLocationOnScreen
        // reads below, the only coordinate used, is still valid.
        if(mMarginLeft <= (mScreenWidth / 2)) {
            mMarginLeft = 0;
        } else {
            mMarginLeft = mScreenWidth - mBallSize;
            mMarginRight = 0;
        }
        params.setMargins(mMarginLeft, mMarginTop, mMarginRight, 0);
        setLayoutParams(params);

        int location[] = new int[2];
        getLocationOnScreen(location);
        // setBackground exists only from API 16 (JELLY_BEAN); older devices set the same drawables
        // with setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            if(mMarginLeft <= (mScreenWidth / 2)) {
                mMenuLayout.setBackgroundDrawable(drawableLeftBg);
            }else {
                mMenuLayout.setBackgroundDrawable(drawableRightBg);
            }
        } else {
            if(mMarginLeft <= (mScreenWidth / 2)) {
                mMenuLayout.setBackground(drawableLeftBg);
            }else {
                mMenuLayout.setBackground(drawableRightBg);
            }
        }
        // On the left side the left icon shows and the popup is placed at x 0. On the right side
        // the right icon shows and the popup is requested at x mScreenWidth, both at the ball's
        // screen y.
        if(mMarginLeft <= (mScreenWidth / 2)) {
            mMenuImg.get(0).setVisibility(VISIBLE);
            mMenuImg.get(1).setVisibility(GONE);
            popupWindow.showAtLocation(this, Gravity.NO_GRAVITY, 0, location[1]);
        }else {
            mMenuImg.get(0).setVisibility(GONE);
            mMenuImg.get(1).setVisibility(VISIBLE);
            popupWindow.showAtLocation(this, Gravity.NO_GRAVITY, mScreenWidth, location[1]);
        }
        setBackgroundResource(xp_bubble_press);

        /**
         * 菜单关闭后,悬浮球重新显示
         */
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dismissal re-arms the 3 s tuck and shows the ball again. The listener is
                // reassigned each time the menu opens.
                MenuBallImageView.this.setBackgroundResource(xp_bubble_press);
                mBallHideHandler.sendEmptyMessageDelayed(0 , 3000);
                MenuBallImageView.this.setVisibility(VISIBLE);
            }
        });
    }
    /**
     * 初始化菜单布局
     */
    public void setMenuLayout(){
        // Builds the row from the global menu model list, with XiPuUtil.mActivity as the host
        // activity. Clicking the row dismisses the popup.
        List<BallMenuModel> mBallMenuModels = ParamUtil.getMenuModelList();
        mMenuLayout = setupMenuItem(XiPuUtil.mActivity, mBallMenuModels);
        mMenuLayoutWidth = mMenuLayout.getWidth();

        mMenuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 设置菜单内容
     * @param activity
     * @param ballMenuModels
     * @return
     */
    @SuppressLint("NewApi")
    private RadioGroup setupMenuItem(Activity activity,List<BallMenuModel> ballMenuModels) {
        // Cleared first so each call leaves exactly two icons, index 0 left and index 1 right, as
        // showBallMenu expects.
        mMenuImg.clear();
        RadioGroup radioGroup = new RadioGroup(activity);
        radioGroup.setOrientation(LinearLayout.HORIZONTAL);
        RadioGroup.LayoutParams groupParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);//定义按钮布局参数
        groupParams.gravity = Gravity.CENTER_VERTICAL;
        radioGroup.setLayoutParams(groupParams);

        //添加左侧图标
        ImageView leftIcon = new ImageView(activity);
        // The end icons use the ball's pressed image at its 42 dp size, matching the ball they
        // replace while the menu is open.
        leftIcon.setBackgroundResource(xp_bubble_press);
        RadioGroup.LayoutParams leftIconParams = new RadioGroup.LayoutParams(SODensityUtil.dip2px(activity, 42), SODensityUtil.dip2px(activity, 42));
        radioGroup.addView(leftIcon, leftIconParams);
        mMenuImg.add(leftIcon);
        //添加中间布局
        MenuLayout menuLayout = new MenuLayout(mContext);
        // A menu item click dismisses the popup through the popupWindow field, which is checked
        // for null first.
        menuLayout.setActivity(activity).setMenuData(ballMenuModels).setMenuLayoutClickListener(new MenuLayout.OnMenuLayoutClickListener() {
            @Override
            public void onMenuClick() {
                if(popupWindow!= null){
                    popupWindow.dismiss();
                }
            }
        }).build();
        RadioGroup.LayoutParams menuParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, SODensityUtil.dip2px(activity, 42));//定义按钮布局参数
        menuParams.gravity = Gravity.CENTER;
        radioGroup.addView(menuLayout, menuParams);
        //添加图标
        ImageView rightIcon = new ImageView(activity);
        rightIcon.setBackgroundResource(xp_bubble_press);
        // The right icon shares the same 42 dp params object as the left icon.
        radioGroup.addView(rightIcon, leftIconParams);
        mMenuImg.add(rightIcon);

        // The first icon choice follows the margins set by initCoordinate; showBallMenu makes the
        // choice again each time the menu opens.
        if(mMarginLeft <= (mScreenWidth / 2)) {
            mMenuImg.get(0).setVisibility(VISIBLE);
            mMenuImg.get(1).setVisibility(GONE);
        }else {
            mMenuImg.get(0).setVisibility(GONE);
            mMenuImg.get(1).setVisibility(VISIBLE);
        }

        return radioGroup;
    }
}
