/*
 * A horizontal row that is dragged left to uncover the buttons on its right. The buttons come from
 * the merge layout inflated in the constructor, and setContentView puts the content in front of
 * them at index 0. The row has no touch handling of its own: the owning list passes each event to
 * onRequireTouchEvent. That method moves the row with the finger, then on release settles it fully
 * open or closed through the Scroller, which computeScroll drives frame by frame.
 */
package net.mirerex.cheyouyou.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * 可左滑的列表行：左边是内容，右边是滑出的操作按钮（由 merge 布局给出，如删除、设为默认）
 */
public class SwipeItemView extends LinearLayout {

	/** 已收起 */
	public static final int SLIDE_STATUS_OFF = 0;
	/** 开始滑动 */
	public static final int SLIDE_STATUS_START_SCROLL = 1;
	/** 已滑开 */
	public static final int SLIDE_STATUS_ON = 2;

	private final Scroller mScroller;
	private OnSlideListener mOnSlideListener;
	/**
	 * Finger x from the previous event; each move scrolls by the difference from it.
	 */
	private int mLastX;

	public SwipeItemView(Context context, int mergeLayoutRes) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		mScroller = new Scroller(context);
		// Merging adds the action buttons straight to this layout, so they are children 1..n once
		// the content is inserted at 0.
		View.inflate(context, mergeLayoutRes, this);
	}

	/**
	 * 放入行内容，占满整行宽度，操作按钮留在右侧屏幕外
	 */
	public void setContentView(View view) {
		// The content's full width pushes the buttons past the right edge, where they show only as
		// scrollX grows.
		addView(view, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		mOnSlideListener = onSlideListener;
	}

	/** 收起 */
	public void shrink() {
		if (getScrollX() != 0) {
			smoothScrollTo(0);
		}
	}

	/** 右侧操作按钮的总宽度 */
	private int getHolderWidth() {
		int width = 0;
		// Starts at 1 and skips the content at index 0; before setContentView this also counts
		// child 0, which is then a button.
		for (int i = 1; i < getChildCount(); i++) {
			width += getChildAt(i).getWidth();
		}
		return width;
	}

	/**
	 * 由列表把触摸事件交给当前行
	 */
	public void onRequireTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A new touch stops a settle animation that is still running, so the drag starts
				// from where the row stands now.
				if (!mScroller.isFinished()) {
					mScroller.abortAnimation();
				}
				mLastX = x;
				if (mOnSlideListener != null) {
					mOnSlideListener.onSlide(this, SLIDE_STATUS_START_SCROLL);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// A leftward move raises scrollX, clamped to 0..holder width: with holder 200,
				// scrollX 50, last x 300 and x 250, the row scrolls to 100.
				int newScrollX = Math.max(0, Math.min(getHolderWidth(), getScrollX() + mLastX - x));
				scrollTo(newScrollX, 0);
				mLastX = x;
				break;
			case MotionEvent.ACTION_UP:
				int holderWidth = getHolderWidth();
				// The row opens only when more than half the buttons show: holder 200 opens at
				// scrollX 101 and closes at 100.
				boolean open = getScrollX() > holderWidth / 2;
				smoothScrollTo(open ? holderWidth : 0);
				if (mOnSlideListener != null) {
					mOnSlideListener.onSlide(this, open ? SLIDE_STATUS_ON : SLIDE_STATUS_OFF);
				}
				break;
		}
	}

	private void smoothScrollTo(int destX) {
		int scrollX = getScrollX();
		// The duration is 3 ms per pixel still to travel, so settling 200 px takes 600 ms.
		mScroller.startScroll(scrollX, 0, destX - scrollX, 0, Math.abs(destX - scrollX) * 3);
		// The invalidate leads to computeScroll, which keeps moving the row until the Scroller
		// finishes.
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	public interface OnSlideListener {
		void onSlide(View view, int status);
	}
}
