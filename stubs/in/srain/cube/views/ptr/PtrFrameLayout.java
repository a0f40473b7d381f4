// Stands in for ultra-ptr (in.srain.cube.views.ptr.PtrFrameLayout, the fork with
// setBottomButton): a pull down on the content (while the handler's checkCanDoRefresh allows) or
// autoRefresh() starts a refresh through the handler's onRefreshBegin; refreshComplete() closes
// the header again.
package in.srain.cube.views.ptr;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class PtrFrameLayout extends FrameLayout {

    protected static final int STATUS_INIT = 1;
    protected static final int STATUS_PREPARE = 2;
    protected static final int STATUS_LOADING = 3;

    protected View mHeaderView;
    protected int mHeaderHeight;
    private View mBottomButton;
    private PtrHandler mPtrHandler;
    private float mResistance = 1.7f;
    private float mRatioOfHeaderHeightToRefresh = 1.2f;
    private int mDurationToClose = 200;
    private int mDurationToCloseHeader = 1000;
    private boolean mPullToRefresh = false;
    private boolean mKeepHeaderWhenRefresh = true;

    private int mStatus = STATUS_INIT;
    private int mOffset;
    private boolean mPulling;
    private float mDownY;
    private float mLastY;
    private final int mTouchSlop;
    private ValueAnimator mScroller;

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        mPtrHandler = ptrHandler;
    }

    public void setResistance(float resistance) {
        mResistance = resistance;
    }

    public void setRatioOfHeaderHeightToRefresh(float ratio) {
        mRatioOfHeaderHeightToRefresh = ratio;
    }

    public void setDurationToClose(int duration) {
        mDurationToClose = duration;
    }

    public void setDurationToCloseHeader(int duration) {
        mDurationToCloseHeader = duration;
    }

    /** true: the refresh starts as soon as the pull passes the line; false: on release. */
    public void setPullToRefresh(boolean pullToRefresh) {
        mPullToRefresh = pullToRefresh;
    }

    public void setKeepHeaderWhenRefresh(boolean keepOrNot) {
        mKeepHeaderWhenRefresh = keepOrNot;
    }

    /** A view (e.g. a button at the bottom) that stays put while the content is pulled. */
    public void setBottomButton(View bottomButton) {
        mBottomButton = bottomButton;
    }

    /** Starts a refresh as a pull would (the header comes into view); atOnce skips the scroll. */
    public void autoRefresh(boolean atOnce) {
        if (mStatus != STATUS_INIT) {
            return;
        }
        if (atOnce) {
            setOffset(mHeaderHeight);
        } else {
            animateOffsetTo(mHeaderHeight, mDurationToClose);
        }
        performRefresh();
    }

    /**
     * The screen closes as soon as loading ends. Ultra-ptr instead waits until the refresh has
     * been shown for its minimum loading time before it completes.
     */
    public void refreshComplete() {
        if (mStatus != STATUS_LOADING) {
            return;
        }
        mStatus = STATUS_INIT;
        onStatusChange(STATUS_INIT, false, true);
        animateOffsetTo(0, mDurationToCloseHeader);
    }

    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeaderView && child != mBottomButton) {
                return child;
            }
        }
        return null;
    }

    private int offsetToRefresh() {
        return (int) (mHeaderHeight * mRatioOfHeaderHeightToRefresh);
    }

    private void performRefresh() {
        mStatus = STATUS_LOADING;
        onStatusChange(STATUS_LOADING, true, false);
        if (mPtrHandler != null) {
            mPtrHandler.onRefreshBegin(this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (!isEnabled() || getContentView() == null || mPtrHandler == null) {
            return super.dispatchTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = e.getY();
                mPulling = false;
                super.dispatchTouchEvent(e);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = e.getY() - mLastY;
                mLastY = e.getY();
                if (!mPulling) {
                    if (mStatus == STATUS_INIT && e.getY() - mDownY > mTouchSlop
                            && mPtrHandler.checkCanDoRefresh(this, getContentView(), mHeaderView)) {
                        mPulling = true;
                        if (mScroller != null) {
                            mScroller.cancel();
                        }
                        mStatus = STATUS_PREPARE;
                        MotionEvent cancel = MotionEvent.obtain(e);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    } else {
                        return super.dispatchTouchEvent(e);
                    }
                }
                setOffset(Math.max(0, mOffset + (int) (dy / mResistance)));
                if (mPullToRefresh && mOffset >= offsetToRefresh()) {
                    mPulling = false;
                    performRefresh();
                    animateOffsetTo(mKeepHeaderWhenRefresh ? mHeaderHeight : 0, mDurationToClose);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mPulling) {
                    return super.dispatchTouchEvent(e);
                }
                mPulling = false;
                if (mOffset >= offsetToRefresh()) {
                    performRefresh();
                    animateOffsetTo(mKeepHeaderWhenRefresh ? mHeaderHeight : 0, mDurationToClose);
                } else {
                    mStatus = STATUS_INIT;
                    onStatusChange(STATUS_INIT, false, false);
                    animateOffsetTo(0, mDurationToClose);
                }
                return true;
            default:
                return super.dispatchTouchEvent(e);
        }
    }

    private void animateOffsetTo(int to, int duration) {
        if (mScroller != null) {
            mScroller.cancel();
        }
        mScroller = ValueAnimator.ofInt(mOffset, to);
        mScroller.setDuration(duration);
        mScroller.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        mScroller.start();
    }

    private void setOffset(int offset) {
        mOffset = offset;
        View content = getContentView();
        if (content != null) {
            content.setTranslationY(offset);
        }
        if (mHeaderView != null) {
            mHeaderView.setTranslationY(offset - mHeaderHeight);
        }
        if (mStatus == STATUS_PREPARE) {
            onStatusChange(STATUS_PREPARE, offset >= offsetToRefresh(), false);
        }
    }

    /** Lets the header show the state: pulled (over the refresh line or not), loading, done. */
    protected void onStatusChange(int status, boolean overRefreshLine, boolean completed) {
    }
}
