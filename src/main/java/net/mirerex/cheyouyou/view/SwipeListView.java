package net.mirerex.cheyouyou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * 描述:滑动的ListView容器
 */
public class SwipeListView extends ListView {
    /**
     * Static, so one focused item is shared by all instances. Every ACTION_UP clears it.
     */
    public static SwipeItemView mFocusedItemView;

    public SwipeListView(Context context) {
        super(context);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 缩回item
     *
     * @param position 行位置
     */
    public void shrinkListItem(int position) {
        // The position is used directly as a visible-child index; getChildAt returns null when it
        // is out of range.
        View item = getChildAt(position);

        if (item != null) {
            try {
                ((SwipeItemView) item).shrink();
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }

    private int xDown;
    private int yDown;
    private int xMove;
    private int yMove;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int actoin = ev.getAction();
        int x = (int) ev.getX();
        int y = (int) ev.getY();

        switch (actoin) {
            case MotionEvent.ACTION_DOWN:
                xDown = (int) ev.getX();
                yDown = (int) ev.getY();
                xMove = xDown;
                int position = pointToPosition(x, y);
                if (position != AdapterView.INVALID_POSITION) {
                    int firstPos = getFirstVisiblePosition();
                    // Converts the adapter position to a child index. A row that is not a
                    // SwipeItemView makes this cast throw.
                    mFocusedItemView = (SwipeItemView) getChildAt(position
                            - firstPos);
                }

                // If ACTION_DOWN misses every row, no item receives the event (the last release
                // cleared the focus).
                if (mFocusedItemView != null) {
                    mFocusedItemView.onRequireTouchEvent(ev);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                xMove = (int) ev.getX();
                yMove = (int) ev.getY();
                if (mFocusedItemView != null) {
                    mFocusedItemView.onRequireTouchEvent(ev);
                }


                // Mostly horizontal movement is consumed so the list does not scroll; equal deltas
                // fall through to ListView.
                if (Math.abs(xDown - xMove) > Math.abs(yDown - yMove)) {
                    return true;//拦截事件
                } else if (Math.abs(yDown - yMove) > Math.abs(xDown
                        - xMove)) {
                    return super.onTouchEvent(ev);//继续向下传递
                }

                break;

            case MotionEvent.ACTION_UP:

                // More than 5 px of horizontal travel since ACTION_DOWN counts as a swipe; the item
                // gets ACTION_UP. Shorter moves reach ListView as a normal release. Either way the
                // focus is cleared.
                if (Math.abs(xMove - xDown) > 5) {
                    if (mFocusedItemView != null) {
                        mFocusedItemView.onRequireTouchEvent(ev);
                        mFocusedItemView = null;
                    }
                    return true;//拦截事件
                }

                mFocusedItemView = null;
                break;
        }

        return super.onTouchEvent(ev);
    }
}
