/*
 * Clips whatever ImageView draws to a circle or a rounded rectangle, picked once from the layout
 * attributes; onDraw rebuilds the clip from the current size on every draw.
 */
package net.mirerex.cheyouyou.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import net.mirerex.cheyouyou.R;

/**
 * 圆形或圆角图片（头像）：type 为 circle(0) 时画成圆形，round(1) 时按 borderRadius 画圆角
 */
public class RoundImageView extends ImageView {
	private static final int TYPE_CIRCLE = 0;
	private int mType = TYPE_CIRCLE;
	private float mBorderRadius;
	private final Path mPath = new Path();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
		// getDimension returns pixels and hands back the fallback unchanged, so without the
		// attribute the corners are 10 px, not 10 dp.
		mBorderRadius = a.getDimension(R.styleable.RoundImageView_borderRadius, 10);
		// Only 0 gives a circle; any other value takes the rounded-rectangle branch.
		mType = a.getInt(R.styleable.RoundImageView_type, TYPE_CIRCLE);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The path is reused between draws, so without reset the shapes from earlier sizes would
		// add up.
		mPath.reset();
		RectF rect = new RectF(0, 0, getWidth(), getHeight());
		if (mType == TYPE_CIRCLE) {
			// A 200x100 view gets a circle of radius 50 at (100, 50), so the image's left and
			// right ends are cut away.
			mPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		} else {
			mPath.addRoundRect(rect, mBorderRadius, mBorderRadius, Path.Direction.CW);
		}
		// save/restore keeps the clip from applying to anything drawn on this canvas afterwards.
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
