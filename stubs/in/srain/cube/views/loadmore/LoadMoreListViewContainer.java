// Stands in for cube-sdk (in.srain.cube.views.loadmore.LoadMoreListViewContainer, the fork with
// loadMoreError and a public removeFooterView()): wraps the ListView laid out inside it; reaching
// the list's last item calls the handler's onLoadMore (once per load, while there is more); the
// default footer shows loading / finished / error text.
package in.srain.cube.views.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import in.srain.cube.util.LocalDisplay;

public class LoadMoreListViewContainer extends LinearLayout implements LoadMoreContainer {

    private ListView mListView;
    private TextView mFooter;
    private boolean mFooterAdded;
    private LoadMoreHandler mLoadMoreHandler;
    private boolean mLoading;
    private boolean mHasMore;
    private boolean mAtEnd;

    public LoadMoreListViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount() && mListView == null; i++) {
            if (getChildAt(i) instanceof ListView) {
                mListView = (ListView) getChildAt(i);
            }
        }
        if (mListView == null) {
            return;
        }
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && mAtEnd) {
                    tryToLoadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mAtEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
                // scrolled down to the last item
                if (mAtEnd && firstVisibleItem > 0) {
                    tryToLoadMore();
                }
            }
        });
    }

    private void tryToLoadMore() {
        if (mLoading || !mHasMore || mLoadMoreHandler == null) {
            return;
        }
        mLoading = true;
        post(new Runnable() {
            @Override
            public void run() {
                showFooter(View.VISIBLE, "加载中...", false);
                mLoadMoreHandler.onLoadMore(LoadMoreListViewContainer.this);
            }
        });
    }

    /** Adds the footer that tells the state of loading more to the list. */
    public void useDefaultFooter() {
        mFooter = new TextView(getContext());
        int pad = LocalDisplay.dp2px(12);
        mFooter.setPadding(pad, pad, pad, pad);
        mFooter.setGravity(Gravity.CENTER);
        mFooter.setVisibility(View.INVISIBLE);
        mFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tryToLoadMore(); // after an error: try again
            }
        });
        mFooter.setClickable(false);
        addFooter();
    }

    private void addFooter() {
        if (mFooter != null && !mFooterAdded && mListView != null) {
            mListView.addFooterView(mFooter, null, false);
            mFooterAdded = true;
        }
    }

    private void showFooter(int visibility, String text, boolean clickToRetry) {
        if (mFooter == null) {
            return;
        }
        addFooter();
        mFooter.setVisibility(visibility);
        mFooter.setText(text);
        mFooter.setClickable(clickToRetry);
    }

    /** Takes the footer off the list until the next load shows it again. */
    public void removeFooterView() {
        if (mFooterAdded) {
            mListView.removeFooterView(mFooter);
            mFooterAdded = false;
        }
    }

    public void setLoadMoreHandler(LoadMoreHandler loadMoreHandler) {
        mLoadMoreHandler = loadMoreHandler;
    }

    /** A page arrived: empty tells whether it held nothing, hasMore whether more pages follow. */
    public void loadMoreFinish(boolean emptyResult, boolean hasMore) {
        mLoading = false;
        mHasMore = hasMore;
        if (hasMore) {
            showFooter(View.INVISIBLE, "", false);
        } else {
            showFooter(View.VISIBLE, emptyResult ? "暂无数据" : "已全部加载", false);
        }
    }

    public void loadMoreError(int errorCode, String errorMessage) {
        mLoading = false;
        showFooter(View.VISIBLE, errorMessage + "，点击重试", true);
    }
}
