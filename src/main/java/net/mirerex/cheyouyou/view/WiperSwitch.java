/*
 * An on/off switch drawn by hand as a pill-shaped track with a round thumb at the left (off) or
 * right (on) end. A click toggles the state through setChecked, which redraws and notifies the
 * single listener.
 */
package net.mirerex.cheyouyou.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 滑动开关：点击切换开/关，状态变化（包括setChecked）时通知监听者
 */
public class WiperSwitch extends View {

	private boolean mChecked;
	private OnChangedListener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public WiperSwitch(Context context) {
		this(context, null);
	}

	public WiperSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Asks for 50x28 dp by default, while resolveSize still lets an exact or smaller parent
		// size win.
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		mRect.set(0, 0, getWidth(), h);
		mPaint.setColor(mChecked ? Color.parseColor("#4CD964") : Color.parseColor("#CCCCCC"));
		// A corner radius of half the height makes the ends fully round.
		canvas.drawRoundRect(mRect, h / 2, h / 2, mPaint);
		mPaint.setColor(Color.WHITE);
		float cx = mChecked ? getWidth() - h / 2 : h / 2;
		// The thumb sits at one end, 2 px inside the track: with h 56 the radius is 26 and the
		// centre is at 28 or width - 28.
		canvas.drawCircle(cx, h / 2, h / 2 - 2, mPaint);
	}

	@Override
	public boolean performClick() {
		// A switch made unclickable ignores clicks, keeps its state and fires no listener.
		if (!isClickable()) {
			return false;
		}
		setChecked(!mChecked);
		// The toggle runs before super.performClick, so an OnClickListener already sees the new
		// state.
		return super.performClick();
	}

	/**
	 * 设置开关状态；即使状态未变也会通知监听者，调用方借此刷新
	 */
	public void setChecked(boolean checked) {
		mChecked = checked;
		invalidate();
		if (mListener != null) {
			mListener.OnChanged(this, mChecked);
		}
	}

	public boolean isChecked() {
		return mChecked;
	}

	public void setOnChangedListener(OnChangedListener listener) {
		mListener = listener;
	}

	public interface OnChangedListener {
		void OnChanged(WiperSwitch wiperSwitch, boolean checkState);
	}
}
