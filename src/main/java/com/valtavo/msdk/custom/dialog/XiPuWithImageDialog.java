/*
 * Builds a modal dialog with an image loaded from a URL and up to two text buttons, configured
 * through the nested Builder. create reads the builder's texts, listeners, highlight state and
 * cancel flag, and inflates the layout. It then starts a background download of the QuitModel
 * image, wires the click handlers and returns the dialog without showing it. Buttons whose text is
 * null or empty are hidden. No handler here dismisses the dialog, so listeners must close it
 * through the DialogInterface they receive.
 */
package com.valtavo.msdk.custom.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.log.SOLogUtil;
import com.valtavo.msdk.custom.view.RoundedImageView;
import com.valtavo.msdk.model.QuitModel;
import com.valtavo.msdk.util.NetworkUtil;
import com.valtavo.msdk.util.SystemUiUtils;

/**
 * 带图片对话框
 */
public class XiPuWithImageDialog extends Dialog {
    private static final String TAG = XiPuWithImageDialog.class.getName();

    /**
     * BTN_STATE_CONFIRM and BTN_STATE_CANCEL are values for setButtonState, while BTN_STATE_IMAGE
     * is only passed as the which argument to the image listener.
     */
    public static final int BTN_STATE_CONFIRM = 1;  //确定按钮高亮
    public static final int BTN_STATE_CANCEL = 2;   //取消按钮高亮
    public static final int BTN_STATE_IMAGE = 3;    //图片可以点击

    public XiPuWithImageDialog(Context context) {
        super(context);
    }

    public XiPuWithImageDialog(Context context, int theme) {
        super(context, theme);
    }

    protected XiPuWithImageDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Setters return the builder for chaining. Nothing is applied until create is called, and each
     * create call builds a new dialog from the current values.
     */
    @SuppressLint("InflateParams")
    public static class Builder {
        private Context mContext;
        private String mConfirm;
        private String mCancel;
        private DialogInterface.OnClickListener mPositiveButtonClickListener;
        private DialogInterface.OnClickListener mNegativeButtonClickListener;
        private DialogInterface.OnClickListener mImageClickListener;
        /**
         * Without a call to setButtonState, the cancel button is the highlighted one.
         */
        private int mBtnState = BTN_STATE_CANCEL;
        /**
         * Set only inside create, from its argument.
         */
        private QuitModel mQuitModel;
        /**
         * Cancelable by default, so the back key closes the dialog unless setCancelable(false) is
         * used.
         */
        private boolean mCancelable = true;

        public Builder(Context context) {
            this.mContext = context;
        }

        /**
         * 确定按钮文字
         */
        public Builder setConfirm(String confirm) {
            this.mConfirm = confirm;
            return this;
        }

        /**
         * 取消按钮文字
         */
        public Builder setCancel(String cancel) {
            this.mCancel = cancel;
            return this;
        }

        /**
         * 确定按钮监听器
         */
        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            this.mPositiveButtonClickListener = listener;
            return this;
        }

        /**
         * 取消按钮监听器
         */
        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            this.mNegativeButtonClickListener = listener;
            return this;
        }

        /**
         * 图片点击监听器
         */
        public Builder setImageButton(DialogInterface.OnClickListener listener) {
            this.mImageClickListener = listener;
            return this;
        }

        /**
         * Only BTN_STATE_CONFIRM and BTN_STATE_CANCEL change the styling. Any other value,
         * including BTN_STATE_IMAGE, leaves both buttons as the layout defines them.
         */
        public Builder setButtonState(int state) {
            this.mBtnState = state;
            return this;
        }

        /**
         * 设置是否可取消
         */
        public Builder setCancelable(boolean cancelable) {
            this.mCancelable = cancelable;
            return this;
        }


        /**
         * A null model skips both the image download and the URL click, leaving the image view as
         * inflated. The image listener below is still attached if one was set.
         */
        public XiPuWithImageDialog create(final QuitModel model) {
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final XiPuWithImageDialog dialog = new XiPuWithImageDialog(mContext, SOCommonUtil.getRes4Sty(mContext, "XpDialog"));
            // Inflated with no parent, so the XML layout parameters of the root are not applied.
            View layout = inflater.inflate(SOCommonUtil.getRes4Lay(mContext, "xp_layout_dialog_image"), null);

            this.mQuitModel = model;
            if(mQuitModel != null) {
                final RoundedImageView imageView = layout.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_dialog_image"));
                // The image is fetched on a worker thread and set on the UI thread, so create()
                // does not wait for it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The download runs off the UI thread, and whatever it returns is handed
                        // to setImageBitmap.
                        final Bitmap bitmap = NetworkUtil.getInstance().getHttpBitmap(model.getImage());
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                    }
                }).start();

                // Opens the model's link with an ACTION_VIEW intent and does nothing when the link
                // is empty. A listener set with setImageButton replaces this one further down,
                // since a view keeps a single click listener.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(model.getUrl())) {
                            Uri uri = Uri.parse(model.getUrl());
                            Intent it = new Intent();
                            it.setAction(Intent.ACTION_VIEW);
                            it.setData(uri);
                            mContext.startActivity(it);
                        }
                    }
                });
            }

            // 按钮文字为空时隐藏按钮
            Button confirmButton = (Button)layout.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_btn_dialog_confirm"));
            if (mConfirm != null && !"".equals(mConfirm)) {
                confirmButton.setText(mConfirm);
            } else {
                confirmButton.setVisibility(View.GONE);
            }
            Button cancelButton = (Button)layout.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_btn_dialog_cancel"));
            if (mCancel != null && !"".equals(mCancel)) {
                cancelButton.setText(mCancel);
            } else {
                cancelButton.setVisibility(View.GONE);
            }

            // Highlighting paints one button with white text on the red background: state 1 the
            // confirm button, state 2 (the default) the cancel button, and any other value
            // neither.
            if (this.mBtnState == BTN_STATE_CONFIRM) {
                ((Button)layout.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_btn_dialog_confirm")))
                        .setTextColor(Color.WHITE);
                layout.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_btn_dialog_confirm"))
                        .setBackgroundResource(SOCommonUtil.getRes4Dra(mContext, "xp_bg_tv_red"));
            } else if (this.mBtnState == BTN_STATE_CANCEL) {
                ((Button)layout.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_btn_dialog_cancel")))
                        .setTextColor(Color.WHITE);
                layout.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_btn_dialog_cancel"))
                        .setBackgroundResource(SOCommonUtil.getRes4Dra(mContext, "xp_bg_tv_red"));
            }

            // Without a positive listener the confirm button gets no click handler from create.
            if (mPositiveButtonClickListener != null) {
                ((Button)layout.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_btn_dialog_confirm")))
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Passes the built dialog and the standard DialogInterface
                                // BUTTON_POSITIVE, so the listener can call dismiss on it.
                                mPositiveButtonClickListener.onClick(dialog, BUTTON_POSITIVE);
                            }
                        });
            }

            if (mNegativeButtonClickListener != null) {
                ((Button)layout.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_btn_dialog_cancel")))
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Negative clicks report BUTTON_NEGATIVE with the same dialog.
                                mNegativeButtonClickListener.onClick(dialog, BUTTON_NEGATIVE);
                            }
                        });
            }

            if (mImageClickListener != null) {
                ((RoundedImageView)layout.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_dialog_image")))
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // BTN_STATE_IMAGE (3) is the which value, which keeps image clicks
                                // apart from BUTTON_POSITIVE and BUTTON_NEGATIVE.
                                mImageClickListener.onClick(dialog, BTN_STATE_IMAGE);
                            }
                        });
            }

            dialog.setCancelable(mCancelable);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(layout);

            return dialog;
        }
    }

    @Override
    public void show() {
        // Exceptions while showing are logged, not rethrown. The not-focusable flag is cleared
        // after the window appears so it can take focus.
        try {
            SystemUiUtils.getInstance().hideSystemUi(this);
            super.show();
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }catch (Exception e) {
            SOLogUtil.e(TAG, "show()" + e.getMessage());
        }
    }
}
