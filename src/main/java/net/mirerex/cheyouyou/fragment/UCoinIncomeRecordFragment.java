/*
 * Shows the income side of the user's U-coin records in a paged list with pull-to-refresh at the
 * top and load-more at the bottom. initView creates the list, adapter and views, then setPTR
 * configures the refresh frame, the load-more footer and an EventCenter handler, and queues a
 * first refresh. getData requests a page of type "0" records; a successful non-empty reply moves
 * currentPageNumber and is posted to that handler, which fills the adapter, while empty or refused
 * replies are handled inside getData itself. mActionType and mTotalPage are written by getData and
 * parseJson and read by the handler.
 */
package net.mirerex.cheyouyou.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import in.srain.cube.util.LocalDisplay;
import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.adapter.RecordAdapter;
import net.mirerex.cheyouyou.domain.ErrorMessageDataEvent;
import net.mirerex.cheyouyou.domain.UCoinRecordModel;
import net.mirerex.cheyouyou.event.EventCenter;
import net.mirerex.cheyouyou.event.SimpleEventHandler;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.GsonUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UCoinIncomeRecordFragment extends BaseFragment {

    private ListView mIncomeList;
    private List<UCoinRecordModel.UCoinRecordInfo> mIncomeRecords;
    private RecordAdapter mIncomeRecordsAdapter;
    private LinearLayout mRequestInfo;
    private LinearLayout mNoRecord;
    private ImageButton mRetry;
    private ProgressBar mProgressBar;
    /**
     * Request "type" value that selects income records; the spending screen sends "1".
     */
    private static final String UUB_TYPE_INCOME = "0";
    /**
     * Holds 2 after a refresh reply or 1 after a load-more reply. getData sets it only on status
     * 200, before posting, and the list handler reads it to decide whether to clear old rows.
     */
    private int mActionType;
    //当前页号
    private int currentPageNumber = 1;
    //总页数
    private int mTotalPage = 1;
    private PtrClassicFrameLayout mPtrFrameLayout;
    private LoadMoreListViewContainer mLoadMoreContainer;

    @Override
    protected View initView(LayoutInflater inflater) {
        View v = View.inflate(getActivity(), R.layout.fragment_u_coin_income_record, null);
        mIncomeList = (ListView) v.findViewById(R.id.income_record_list);
        mRequestInfo = (LinearLayout) v.findViewById(R.id.request_info);
        mNoRecord = (LinearLayout) v.findViewById(R.id.no_record);
        mRetry = (ImageButton) v.findViewById(R.id.retry);
        mIncomeRecords = new ArrayList<>();
        mIncomeRecordsAdapter = new RecordAdapter(getActivity(), mIncomeRecords);
        // Runs last because setPTR needs mIncomeList and the adapter already assigned.
        setPTR(v);
        return v;
    }

    private void setPTR(View v) {
        mPtrFrameLayout = (PtrClassicFrameLayout) v.findViewById(R.id.load_more_list_view_ptr_frame);
        mLoadMoreContainer = (LoadMoreListViewContainer) v.findViewById(R.id.load_more_list_view_container);
        mPtrFrameLayout.setResistance(2);
        mPtrFrameLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrameLayout.setDurationToClose(200);
        mPtrFrameLayout.setDurationToCloseHeader(1000);
        // Refresh fires on release once the pull passes 1.2 header heights, and the header stays
        // up until refreshComplete.
        mPtrFrameLayout.setPullToRefresh(false);
        mPtrFrameLayout.setKeepHeaderWhenRefresh(true);

        mPtrFrameLayout.setLastUpdateTimeRelateObject(this);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull is allowed only when mIncomeList can be pulled down, meaning it is scrolled
                // to the top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mIncomeList, header);
            }

            // Both a pulled refresh and the automatic one below land here and request page 1 as
            // action type 2.
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // 2: refresh
                getData(1, 2);
            }
        });

        // The 20dp empty header is added before setAdapter, as older ListView versions require,
        // and acts as a top margin for the list.
        View headerMarginView = new View(getActivity());
        headerMarginView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                LocalDisplay.dp2px(20f)));
        mIncomeList.addHeaderView(headerMarginView);
        mIncomeList.setAdapter(mIncomeRecordsAdapter);

        LoadMoreListViewContainer loadMoreListViewContainer = (LoadMoreListViewContainer) v.findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultFooter();
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            // Requests one page past the counter; since the counter grows only on a non-empty
            // page, a failed load-more retries that same page.
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // 1: load more
                getData((currentPageNumber + 1), 1);
            }
        });

        // One handler serves both outcomes: record lists posted after non-empty pages and error
        // events posted after network failures.
        EventCenter.bindContainerAndHandler(this, new SimpleEventHandler() {
            public void onEvent(List<UCoinRecordModel.UCoinRecordInfo> list) {
                mPtrFrameLayout.refreshComplete();
                // Passes whether this page was empty and whether pages remain. E.g. total_page 2:
                // after the refresh 1 < 2 leaves load-more on, and after one more page 2 < 2 ends
                // it.
                loadMoreListViewContainer.loadMoreFinish(list.size() == 0, currentPageNumber < mTotalPage);
                // A refresh empties the adapter's rows before the new page is handed over, so page
                // 1 replaces what was shown.
                if (mActionType == 2) {
                    loadMoreListViewContainer.removeFooterView();
                    mIncomeRecordsAdapter.getCouponsInfoList().clear();
                }
                mIncomeRecordsAdapter.updateData(list);
                mLoadMoreContainer.setVisibility(View.VISIBLE);
            }

            public void onEvent(ErrorMessageDataEvent msg) {
                // Value 2 is a refresh failure, answered with a toast and closing the header;
                // otherwise the footer shows a load-more error with the event's message.
                if (msg.errType == 2) {
                    ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils.getResource().getString(R.string.ptr_fail));
                    mPtrFrameLayout.refreshComplete();
                } else {
                    loadMoreListViewContainer.loadMoreError(0, msg.errInfo);
                }
            }
        }).tryToRegisterIfNot();

        // Delay 0 still defers the first refresh to the message queue instead of running it inside
        // setup.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(false);
            }
        }, 0);
    }

    private void getData(final int pageNum, final int actionType) {
        // Static HttpHelper switches, set on each request from this screen.
        HttpHelper.setRequestEncrypt(true);
        HttpHelper.setResponseEncrypt(true);
        // Asks for page pageNum, up to 100 records a page.
        final JSONObject requestJsonBody = JsonUtils.makeJson("token", (String) SPUtils.get(UIUtils.getContext(), "token", ""),
                "type", UUB_TYPE_INCOME, "page_size", "100", "page_num", pageNum + "");
        // Replies arrive in onSuccess or onFailure; only onSuccess inspects the reply's status
        // code.
        HttpHelper.sendPost("myUb", requestJsonBody, new HttpHelper.SuccessCallBack() {
            @Override
            public void onSuccess(ResponseInfo<String> responseResult) {
                String result = responseResult.result;
                // Taken from the raw reply string; deEncryptJson is applied only to the data
                // passed to parseJson.
                int headStatusCode = JsonUtils.getHeadStatusCode(result);
                if (200 == headStatusCode) {
                    mIncomeRecords = parseJson(JsonUtils.deEncryptJson(result));
                    mActionType = actionType;
                    if (null != mIncomeRecords && mIncomeRecords.size() > 0) {
                        // A load-more that brings records moves the counter on by one, and a
                        // refresh with records puts it back to 1.
                        if (actionType == 1) {
                            currentPageNumber++;
                        } else {
                            currentPageNumber = 1;
                        }
                        // By this point mTotalPage and currentPageNumber hold this reply's values,
                        // which the handler's has-more check needs.
                        EventCenter.getInstance().post(mIncomeRecords);
                    } else {
                        // An empty refresh hides the pull-to-refresh frame and shows the no-record
                        // view. An empty load-more posts nothing and ends the footer's loading.
                        if (actionType == 2) {
                            mPtrFrameLayout.setVisibility(View.GONE);
                            mNoRecord.setVisibility(View.VISIBLE);
                        } else if (actionType == 1) {
                            mLoadMoreContainer.loadMoreFinish(false, false);
                        }
                    }
                } else if (417 == headStatusCode) {
                    // Status 417 shows a confirm dialog in place of a message toast.
                    DialogUtils.showConfrimDialog(getActivity());
                } else {
                    ToastUtils.showSafeTost(getActivity(), JsonUtils.getMsg(result));
                }
                // A refused reply ends its refresh or load-more, as a failed request does.
                if (200 != headStatusCode && actionType == 2) {
                    mPtrFrameLayout.refreshComplete();
                } else if (200 != headStatusCode) {
                    mLoadMoreContainer.loadMoreError(0, JsonUtils.getMsg(result));
                }
            }
        }, new HttpHelper.FailureCallBack() {
            @Override
            public void onFailure(HttpException e, String msg) {
                // The action type travels inside the event so the error handler can tell a failed
                // refresh from a failed load-more.
                EventCenter.getInstance().post(new ErrorMessageDataEvent("网络错误", actionType));
            }
        });
    }

    /**
     * Takes total_page from the body, then maps the full reply with Gson and returns body.list,
     * which getData checks for null. A missing or non-numeric total_page only prints a stack trace
     * and leaves mTotalPage unchanged.
     */
    protected List<UCoinRecordModel.UCoinRecordInfo> parseJson(JSONObject jsonObject) {
        try {
            mTotalPage = Integer.parseInt(jsonObject.getJSONObject("body").getString("total_page"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UCoinRecordModel fromJson = GsonUtils.fromJson(jsonObject.toString(), UCoinRecordModel.class);
        return fromJson.body.list;
    }
}
