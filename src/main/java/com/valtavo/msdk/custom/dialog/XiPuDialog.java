/*
 * Defines a dialog whose show() hides the system UI before showing the window and then clears its
 * not-focusable flag, plus a nested Builder that collects text, listeners and options for it.
 * Callers chain Builder setters in any order and then call create(), which inflates the named
 * layout, fills only the non-empty texts, hides any button that has no label, highlights one
 * button according to the button state, wires the listeners and applies the cancelable setting.
 * The returned dialog is not yet visible; the caller still has to call show(). Theme, layout, view
 * ids and drawables are all looked up by resource name through the SOCommonUtil helpers.
 */
package com.valtavo.msdk.custom.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.startobj.util.log.SOLogUtil;
import com.valtavo.msdk.util.SystemUiUtils;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static com.startobj.util.common.SOCommonUtil.S;
import static com.startobj.util.common.SOCommonUtil.getRes4Dra;
import static com.startobj.util.common.SOCommonUtil.getRes4Id;
import static com.startobj.util.common.SOCommonUtil.getRes4Lay;
import static com.startobj.util.common.SOCommonUtil.getRes4Sty;

public class XiPuDialog extends Dialog {

    /**
     * Values for setButtonState: create() gives the confirm button white text on the red
     * background for 1 and the cancel button for 2, and highlights neither for any other value.
     */
    public final static int BTN_STATE_CONFIRM = 1;
    public final static int BTN_STATE_CANCEL = 2;
    private final static String TAG = XiPuDialog.class.getName();

    public XiPuDialog(Context context) {
        super(context);
    }

    public XiPuDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected XiPuDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Overridden so that every dialog built here hides the system UI first; the flag is cleared
     * only after super.show() has set up the window, and any exception from these steps is logged
     * and not rethrown to the caller.
     */
    @Override
    public void show() {
        try {
            SystemUiUtils.getInstance().hideSystemUi(this);
            super.show();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } catch (Exception e) {
            SOLogUtil.e(TAG, "show()" + e.getMessage());
        }
    }

    @SuppressLint("InflateParams")
    public static class Builder {
        private Context mContext;
        private String mTitle, mMessage; // 属性素材，标题，内容
        private String mConfirm, mCancel;
        private DialogInterface.OnClickListener mPositiveButtonClickListener, mNegativeButtonClickListener;
        // 属性设置，按钮状态，是否可撤销，Message显示中心
        private int mBtnState = BTN_STATE_CANCEL, mMessageGravity = Gravity.CENTER_VERTICAL;
        private boolean mCancelable = true;

        /**
         * The title starts as the string resource xp_dialog_tip, so a dialog built without
         * setTitle still shows that text; setting it to null or an empty string leaves whatever
         * title the layout itself holds.
         */
        public Builder(Context context) {
            mContext = context;
            mTitle = S(mContext, "xp_dialog_tip");
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setConfirm(String confirm) {
            mConfirm = confirm;
            return this;
        }

        public Builder setCancel(String cancel) {
            mCancel = cancel;
            return this;
        }

        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            mPositiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            mNegativeButtonClickListener = listener;
            return this;
        }

        public Builder setButtonState(int state) {
            mBtnState = state;
            return this;
        }

        public Builder setCancelable(boolean state) {
            mCancelable = state;
            return this;
        }

        public Builder setMessageGravity(int gravity) {
            mMessageGravity = gravity;
            return this;
        }

        /**
         * Each call inflates a fresh layout and builds a new dialog, so one Builder can produce
         * several independent dialogs; the click handlers capture that dialog so listeners receive
         * it as their DialogInterface.
         */
        public XiPuDialog create() {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final XiPuDialog xpDialog = new XiPuDialog(mContext, getRes4Sty(mContext, "XpDialog"));
            // Inflated with no parent, so the root's layout parameters from XML are not applied;
            // the layout is attached below with WRAP_CONTENT in both directions.
            View layout = inflater.inflate(getRes4Lay(mContext, "xp_layout_dialog"), null);

            // 标题
            if (mTitle != null && !"".equals(mTitle)) {
                TextView titleTv = ((TextView) layout.findViewById(getRes4Id(mContext, "xp_tv_dialog_title")));
                titleTv.setText(mTitle);
            }

            // 提示信息
            if (mMessage != null && !"".equals(mMessage)) {
                TextView messageTv = ((TextView) layout.findViewById(getRes4Id(mContext, "xp_tv_dialog_content")));
                messageTv.setText(mMessage);
                messageTv.setGravity(mMessageGravity);
            }

            // 确认按钮
            Button confirmBtn = ((Button) layout.findViewById(getRes4Id(mContext, "xp_btn_dialog_confirm")));
            // A null or empty label removes the button from the layout; for example, a Builder
            // given only setCancel shows a single cancel button.
            if (mConfirm != null && !"".equals(mConfirm)) confirmBtn.setText(mConfirm);
            else confirmBtn.setVisibility(View.GONE);

            // 取消按钮
            Button cancelBtn = ((Button) layout.findViewById(getRes4Id(mContext, "xp_btn_dialog_cancel")));
            if (mCancel != null && !"".equals(mCancel)) cancelBtn.setText(mCancel);
            else cancelBtn.setVisibility(View.GONE);

            // 按钮状态
            if (mBtnState == BTN_STATE_CONFIRM) {
                confirmBtn.setTextColor(Color.WHITE);
                confirmBtn.setBackgroundResource(getRes4Dra(mContext, "xp_bg_tv_red"));
            } else if (mBtnState == BTN_STATE_CANCEL) {
                cancelBtn.setTextColor(Color.WHITE);
                cancelBtn.setBackgroundResource(getRes4Dra(mContext, "xp_bg_tv_red"));
            }

            // 按钮回调事件
            if (mPositiveButtonClickListener != null) {
                (layout.findViewById(getRes4Id(mContext, "xp_btn_dialog_confirm"))).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mPositiveButtonClickListener.onClick(xpDialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
            if (mNegativeButtonClickListener != null) {
                (layout.findViewById(getRes4Id(mContext, "xp_btn_dialog_cancel"))).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mNegativeButtonClickListener.onClick(xpDialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }

            // With false, the back key and touches outside the window do not cancel the dialog, so
            // only a button listener can close it.
            xpDialog.setCancelable(mCancelable);
            xpDialog.addContentView(layout, new ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
            xpDialog.setContentView(layout);

            return xpDialog;
        }

    }
}
