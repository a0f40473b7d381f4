/*
 * A vertical wheel that shows the current item and visibleItems/2 rows above and below it, using
 * the adapter's empty item past either end. Every change rebuilds all rows from the adapter: a new
 * adapter, a new row count, a data change reported through the observer, or a new current item.
 * Touch handling works out one row's height from the view height, turns drags into whole-row steps
 * and taps into a row index, and both go through setCurrentItem, which tells the listeners and
 * then rebuilds.
 */
package net.mirerex.cheyouyou.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import net.mirerex.cheyouyou.adapter.WheelViewAdapter;

/**
 * 描述:滚轮控件。显示当前项及其上下各 visibleItems/2 项，上下拖动换项，点一项选中它
 */
public class WheelView extends LinearLayout {

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	/**
	 * Odd counts keep the current item in the middle; an even count such as 4 gives half 2, so 5
	 * rows are still shown.
	 */
	private int visibleItems = 5;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private float lastTouchY;
	/**
	 * Set once a drag has moved at least one row, so releasing that finger does not count as a
	 * tap.
	 */
	private boolean scrolling;

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		// The observer is moved to the new adapter so data changes from the old one no longer
		// rebuild this wheel.
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		rebuild();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		rebuild();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** An index outside the items (or a wheel without items) is ignored. */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			// Listeners run before the rebuild, so during the callback the rows still show the old
			// item.
			listener.onChanged(this, old, currentItem);
		}
		rebuild();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void rebuild() {
		// All row views are thrown away and asked from the adapter again, with null as the view to
		// reuse.
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		if (currentItem >= viewAdapter.getItemsCount()) {
			// A list that shrank below the current item falls back to 0 here without telling the
			// listeners.
			currentItem = 0;
		}
		int half = visibleItems / 2;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			View item = i >= 0 && i < viewAdapter.getItemsCount() ? viewAdapter.getItem(i, null, this)
					: viewAdapter.getEmptyItem(null, this);
			item.setAlpha(i == currentItem ? 1f : 0.4f);
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (viewAdapter == null || getChildCount() == 0) {
			return super.onTouchEvent(event);
		}
		// Rows are treated as equally tall; the minimum of 1 avoids dividing by zero before
		// layout.
		int itemHeight = Math.max(1, getHeight() / getChildCount());
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastTouchY = event.getY();
				scrolling = false;
				// Keeps a scrolling parent from taking the drag once the finger is down on the
				// wheel.
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				// Moving the finger up gives a positive step, that is a later item. The step is
				// truncated toward zero, so with rows of 40 px a 90 px drag gives 2.
				int steps = (int) ((lastTouchY - event.getY()) / itemHeight);
				if (steps != 0) {
					scrolling = true;
					// Only the pixels of whole steps are used up: after that 90 px drag, 10 px
					// carry into the next move.
					lastTouchY -= steps * itemHeight;
					int count = viewAdapter.getItemsCount();
					setCurrentItem(Math.max(0, Math.min(count - 1, currentItem + steps)));
				}
				break;
			case MotionEvent.ACTION_UP:
				if (!scrolling) {
					// Row y/itemHeight is turned into an item: with 5 rows, current 7, rows of 40
					// px and a tap at y 10, row 0 gives item 7 + 0 - 2 = 5; taps on empty padding
					// rows fall outside the items and are dropped.
					int index = currentItem + (int) (event.getY() / itemHeight) - visibleItems / 2;
					if (index >= 0 && index < viewAdapter.getItemsCount()) {
						setCurrentItem(index);
					}
				}
				break;
			default:
				break;
		}
		return true;
	}
}
