/*
 * Shows an announcement image taken from an AnnouncementModel extra, sized from the model's width
 * and height and shrunk to fit the screen. The image downloads on a worker thread and is set on
 * the UI thread, and tapping it opens the model's URL when one is set. The close button and the
 * back key work only when can_close is empty or "1"; closing by button returns result code 24001.
 */
package com.valtavo.msdk.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.startobj.util.common.SOCommonUtil;
import com.valtavo.msdk.model.AnnouncementModel;
import com.valtavo.msdk.util.NetworkUtil;

public class ImageNotifyActivity extends XiPuBaseActivity {

	private AnnouncementModel mAnnouncementModel;

	private ImageButton mIbClose;
	private ImageView mIvContent;

	/**
	 * True when can_close is empty or "1"; it gates both the close button and the back key.
	 */
	private boolean mCanClose;

	@Override
	public void initExecute() {
		
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		// initView reads this model unchecked, so initData must run first with the
		// "announcement_model" extra present.
		mAnnouncementModel = bundle.getParcelable("announcement_model");
	}

	@Override
	public void initView() {

		setContentView(SOCommonUtil.getRes4Lay(this, "xp_activity_notify_image"));

		mIbClose = (ImageButton) findViewById(SOCommonUtil.getRes4Id(this, "xp_notify_ib_close"));
		mIvContent = (ImageView) findViewById(SOCommonUtil.getRes4Id(this, "xp_notify_iv_content"));

		// Width and height arrive as dp strings; a non-numeric one counts as 200, as an empty one does.
		int width = dip2px(mAnnouncementModel.getWidth());
		int height = dip2px(mAnnouncementModel.getHeight());

		ViewGroup.LayoutParams contentParams = mIvContent.getLayoutParams();

		Point mScreenSizePoint = new Point();
		getWindowManager().getDefaultDisplay().getSize(mScreenSizePoint);

		// Unspecified specs let the close button report its wanted size now, before layout, so the
		// fit below can subtract it.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0,  View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0,  View.MeasureSpec.UNSPECIFIED);
		
		mIbClose.measure(widthSpec, heightSpec);
		int closeWidth = mIbClose.getMeasuredWidth();
		int closeHeight = mIbClose.getMeasuredHeight();

		// 图片超出屏幕时，按屏幕尺寸减去关闭按钮和边距缩小
		contentParams.width = width > mScreenSizePoint.x ? mScreenSizePoint.x - 2 * closeWidth - 80 : width;
		contentParams.height = height > mScreenSizePoint.y ? mScreenSizePoint.y - 2 * closeHeight - 80 : height;
		// FIT_XY stretches the bitmap to exactly these bounds without keeping its aspect ratio.
		mIvContent.setScaleType(ImageView.ScaleType.FIT_XY);

		mCanClose = TextUtils.isEmpty(mAnnouncementModel.getCan_close()) || "1".equals(mAnnouncementModel.getCan_close());

		// When closing is not allowed the button gets no listener and keeps the layout's
		// visibility.
		if (mCanClose) {
			mIbClose.setVisibility(View.VISIBLE);
			mIbClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageNotifyActivity.this.setResult(24001);
					ImageNotifyActivity.this.finish();
				}
			});
		}

		Runnable loadImageRunnable = new Runnable() {
			@Override
			public void run() {
				// The download runs off the main thread; the bitmap, possibly null, is set back on
				// the UI thread.
				final Bitmap bitmap = NetworkUtil.getInstance().getHttpBitmap(mAnnouncementModel.getImage());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mIvContent.setImageBitmap(bitmap);
					}
				});
			}
		};
		new Thread(loadImageRunnable).start();

		// Tapping opens the URL through ACTION_VIEW, only when the model has one.
		if (!TextUtils.isEmpty(mAnnouncementModel.getUrl())) {
			mIvContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent();
					mIntent.setAction(Intent.ACTION_VIEW);
					Uri mUri = Uri.parse(mAnnouncementModel.getUrl());
					mIntent.setData(mUri);
					startActivity(mIntent);
				}
			});
		}
	}

	@SuppressLint("NewApi") 
	@Override
	public void onBackPressed() {
		// The back key is ignored unless the announcement may be closed.
		if (mCanClose)
			super.onBackPressed();
	}

	@Override
	public void initListener() {
		
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void releaseView() {
		
	}

}
