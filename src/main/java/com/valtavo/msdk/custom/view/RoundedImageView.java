/*
 * Clips all drawing to a rounded rectangle the size of the view. The rectangle is recomputed on
 * each onDraw from the current width and height and a 10 dp radius converted to pixels.
 */
package com.valtavo.msdk.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.startobj.util.device.SODensityUtil;

/**
 * 圆角图片: an ImageView whose drawing is clipped to a rounded rectangle.
 */
public class RoundedImageView extends ImageView {

    // 圆角半径 dp
    private static final int CORNER_RADIUS_DP = 10;

    private final Path mPath = new Path();
    private final RectF mRect = new RectF();

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = SODensityUtil.dip2px(getContext(), CORNER_RADIUS_DP);
        mRect.set(0, 0, getWidth(), getHeight());
        mPath.reset();
        mPath.addRoundRect(mRect, radius, radius, Path.Direction.CW);
        // The clip must be set before super.onDraw so the image itself is cut; it affects only
        // this view's own drawing.
        canvas.clipPath(mPath);
        super.onDraw(canvas);
    }
}
