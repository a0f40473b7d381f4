/*
 * Shows a paged list of phone fee orders with pull-to-refresh and load-more. initView builds the
 * views and calls setPTR, which wires the refresh frame and the load-more footer to getData,
 * registers an EventCenter handler for results, and queues a first automatic refresh. getData
 * posts an encrypted myOrders request. A 200 reply sets mActionType, and a non-empty one also
 * moves the page counter before the records list is posted to EventCenter; a network failure posts
 * an ErrorMessageDataEvent instead. The registered handler ends the refresh or load-more, clears
 * the records on a pull refresh and appends the new page through MyAdapter, which binds each
 * record into a row cached in a ViewHolder.
 */
package net.mirerex.cheyouyou.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import net.mirerex.cheyouyou.activity.GasolineAccountActivity;
import net.mirerex.cheyouyou.domain.ErrorMessageDataEvent;
import net.mirerex.cheyouyou.domain.PhoneFeeRecordInfo;
import net.mirerex.cheyouyou.event.EventCenter;
import net.mirerex.cheyouyou.event.SimpleEventHandler;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;

import org.json.JSONObject;

public class PhoneFeeFragment extends BaseFragment {

    // 加载更多
    private static final int ACTION_LOAD_MORE_REFRESH = 1;
    // 下拉刷新
    private static final int ACTION_ACTION_PULL_REFRESH = 2;

    private TextView mGoAccount;
    private ListView mPhoneFeeList;
    private LinearLayout mRequestInfo;
    private LinearLayout mNoRecord;
    private ImageButton mRetry;


    private PtrClassicFrameLayout mPtrFrameLayout;
    private LoadMoreListViewContainer mLoadMoreContainer;
    private List<PhoneFeeRecordInfo> mPhoneFeeRecords;
    private MyAdapter mPhoneFeeAdapter;

    /**
     * One-based number of the last page taken into the list; load-more asks for the page after it,
     * and a pull refresh sets it back to 1.
     */
    private int currentPageNumber = 1;
    private int mTotalPage = 1;
    /**
     * Action of the latest 200 reply, written in getData before the records are posted, so the
     * event handler can tell a pull refresh from a load-more.
     */
    private int mActionType;




    @Override
    protected View initView(LayoutInflater inflater) {
        View v = View.inflate(getActivity(), R.layout.fragment_phone_fee, null);

        mGoAccount = (TextView) v.findViewById(R.id.go_account);
        mPhoneFeeList = (ListView)v.findViewById(R.id.phone_fee_list);
        mRequestInfo = (LinearLayout) v.findViewById(R.id.request_info);
        mNoRecord = (LinearLayout)v.findViewById(R.id.no_record);
        mRetry = (ImageButton)v.findViewById(R.id.retry);

        // The adapter reads this list directly, so it must exist before setPTR attaches the
        // adapter and triggers the first load.
        mPhoneFeeRecords = new ArrayList<>();
        mPhoneFeeAdapter = new MyAdapter();
        setPTR(v);

        mGoAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GasolineAccountActivity.class);
                startActivity(intent);
            }
        });

        return v;
    }

    private void setPTR(View v){

        // get views in PTRFrameLyout
        mPtrFrameLayout = (PtrClassicFrameLayout) v.findViewById(R.id.load_more_list_view_ptr_frame);
        // The same view is looked up again below into a final local that the anonymous handlers
        // capture.
        mLoadMoreContainer = (LoadMoreListViewContainer) v.findViewById(R.id.load_more_list_view_container);

        // 基础设置
        // 阻尼系数
        mPtrFrameLayout.setResistance(2);
        // 刷新高度 = 拉伸系数 * 头部高度
        mPtrFrameLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        // Durations are in milliseconds.
        mPtrFrameLayout.setDurationToClose(200);
        mPtrFrameLayout.setDurationToCloseHeader(1000);
        // With this false, the refresh starts when the user releases past the refresh height, not
        // as soon as the pull reaches it.
        mPtrFrameLayout.setPullToRefresh(false);
        // 刷新时，保持 Header 的显示
        mPtrFrameLayout.setKeepHeaderWhenRefresh(true);
        // 关联刷新时间
        mPtrFrameLayout.setLastUpdateTimeRelateObject(this);
        // 设置下拉刷新过程的执行
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Checks the list rather than the content view passed in, so a pull only starts a
                // refresh when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mPhoneFeeList, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull refresh always asks for page 1; the records are cleared only when its
                // reply reaches the event handler.
                getData(1, ACTION_ACTION_PULL_REFRESH);

            }
        });

        // A 20dp blank header gives the first row a top margin; on older Android versions header
        // views must be added before setAdapter, which is why it comes first.
        View headerMarginView = new View(getActivity());
        headerMarginView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, LocalDisplay.dp2px(20)));
        mPhoneFeeList.addHeaderView(headerMarginView);
        mPhoneFeeList.setAdapter(mPhoneFeeAdapter);



        final LoadMoreListViewContainer loadMoreListViewContainer = (LoadMoreListViewContainer) v.findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultFooter();
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(final LoadMoreContainer loadMoreContainer) {
                // Asks for the page after the last loaded one, e.g. page 3 when currentPageNumber
                // is 2; the counter only moves once that page arrives non-empty.
                getData(currentPageNumber + 1, ACTION_LOAD_MORE_REFRESH);
            }
        });

        // 请求结果通过 EventCenter 分发
        EventCenter.bindContainerAndHandler(this, new SimpleEventHandler() {

            /***
             * 成功
             *
             * @param list
             */
            public void onEvent(List<PhoneFeeRecordInfo> list) {
                mPtrFrameLayout.refreshComplete();
                // The first flag reports an empty page, the second whether more pages remain; with
                // currentPageNumber 1 and mTotalPage 1, no further page is reported.
                loadMoreListViewContainer.loadMoreFinish(list.size() == 0, currentPageNumber < mTotalPage);
                // mActionType was set by the reply that posted this list, so a pull refresh swaps
                // the old records for the new page while a load-more appends.
                if (mActionType == ACTION_ACTION_PULL_REFRESH) {
                    loadMoreListViewContainer.removeFooterView();
                    mPhoneFeeRecords.clear();
                }
                mPhoneFeeAdapter.updateData(list);
                mPhoneFeeAdapter.notifyDataSetChanged();
                mLoadMoreContainer.setVisibility(View.VISIBLE);
            }

            /***
             * 失败
             *
             * @param msg
             */
            public void onEvent(ErrorMessageDataEvent msg) {
                // errType carries the action passed to getData, so a failed pull refresh only ends
                // the header while a failed load-more shows the error in the footer with code 0.
                if (msg.errType == ACTION_ACTION_PULL_REFRESH) {
                    ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils.getResource().getString(R.string.ptr_fail));
                    mPtrFrameLayout.refreshComplete();
                } else {
                    loadMoreListViewContainer.loadMoreError(0, msg.errInfo);
                }
            }

        }).tryToRegisterIfNot();


        // Deferred through the view's queue rather than called directly, so the first automatic
        // refresh starts only after initView has returned the view.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(false);
            }
        }, 0);

    }


    /****
     * 网络请求
     * @param pageNum
     * @param actionType
     */
    private void getData(final int pageNum, int actionType){

        // The encryption flags are set on HttpHelper itself, so they are set again before every
        // request.
        HttpHelper.setRequestEncrypt(true);
        HttpHelper.setResponseEncrypt(true);

        // The saved token defaults to an empty string when none is stored; page size is fixed at
        // 10 records.
        JSONObject requestJsonBody = JsonUtils.makeJson(
                "token", (String)SPUtils.get(UIUtils.getContext(), "token",""),
                "page_num", pageNum+"",
                "page_size", "10",
                "cost_type", "1");
        // Final copy so the anonymous callbacks below can read the action once the reply arrives.
        final int actionTypeNext = actionType;
        HttpHelper.sendPost("myOrders",
                requestJsonBody,
                new HttpHelper.SuccessCallBack() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseResult) {
                        String result = responseResult.result;
                        // A status of 200 accepts the reply, 417 opens a confirm dialog, and any
                        // other status shows the reply's message as a toast.
                        int headStatusCode = JsonUtils.getHeadStatusCode(result);
                        if (200 == headStatusCode) {
                            List<PhoneFeeRecordInfo> newData;
                            newData = parseJson(JsonUtils.deEncryptJson(result));
                            mActionType = actionTypeNext;
                            // Only a non-empty page moves the counter and reaches the event
                            // handler; an empty page is handled in place below.
                            if(newData != null && newData.size() > 0) {

                                if (actionTypeNext == ACTION_LOAD_MORE_REFRESH) {
                                    // 正常更新
                                    currentPageNumber = currentPageNumber + 1;
                                } else {
                                    currentPageNumber = 1;
                                }
                                EventCenter.getInstance().post(newData);

                            } else if (actionTypeNext == ACTION_ACTION_PULL_REFRESH) {
                                // An empty first page hides the whole refresh frame and shows the
                                // no-record layout instead.
                                mPtrFrameLayout.setVisibility(View.GONE);
                                mNoRecord.setVisibility(View.VISIBLE);

                            }else if (actionTypeNext == ACTION_LOAD_MORE_REFRESH){
                                // An empty load-more page is reported as not empty with no more
                                // pages, so the footer stops offering further loads.
                                mLoadMoreContainer.loadMoreFinish(false, false);
                            }
                        } else if (417 == headStatusCode) {

                            DialogUtils.showConfrimDialog(getActivity());

                        } else {
                            ToastUtils.showSafeTost(getActivity(),
                                    JsonUtils.getMsg(result));
                        }
                        // A refused reply ends the refresh or the load more that it answers.
                        if (200 != headStatusCode && actionTypeNext == ACTION_ACTION_PULL_REFRESH) {
                            mPtrFrameLayout.refreshComplete();
                        } else if (200 != headStatusCode) {
                            // Reached for a refused load-more reply, including status 417, putting
                            // the reply's message in the footer.
                            mLoadMoreContainer.loadMoreError(0, JsonUtils.getMsg(result));
                        }

                    }
                },
                new HttpHelper.FailureCallBack() {
                    @Override
                    public void onFailure(HttpException e, String msg) {
                        // Failures go through EventCenter like successes, so the same handler ends
                        // the refresh or load-more in both cases.
                        EventCenter.getInstance().post(new ErrorMessageDataEvent("网络错误", actionTypeNext));
                    }
                });




    }

    /****
     * 解析json
     * @param jsonObject
     * @return
     */
    protected List<PhoneFeeRecordInfo> parseJson(JSONObject jsonObject) {

        return null;
    }


    /**
     * Binds mPhoneFeeRecords to the list rows; the list view shifts positions past the margin
     * header before calling it.
     */
    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPhoneFeeRecords.size();
        }

        @Override
        public Object getItem(int position) {
            return mPhoneFeeRecords.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so ids are not stable across a refresh.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Inflates a row and caches its child views in a ViewHolder tag only for a new row; a
            // recycled row reuses the tag and skips the lookups.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.item_phone_fee_record, null);
                holder.orderDate = (TextView)convertView.findViewById(R.id.date);
                holder.orderNum = (TextView)convertView.findViewById(R.id.order_number);
                holder.iconShare = (ImageView)convertView.findViewById(R.id.icon_share);
                holder.phoneNumber = (TextView)convertView.findViewById(R.id.phone_number);
                holder.uCoinLargessNumber = (TextView)convertView.findViewById(R.id.u_coin_number);
                holder.actualCostNumber = (TextView)convertView.findViewById(R.id.cost_number);
                holder.saveNumber = (TextView)convertView.findViewById(R.id.save_number);

                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }

            // Rows are filled only for PhoneFeeRecordInfo items; the three amounts are shown with
            // a "￥" prefix.
            if(getItem(position) instanceof PhoneFeeRecordInfo) {
                PhoneFeeRecordInfo info = (PhoneFeeRecordInfo) getItem(position);
                holder.orderDate.setText(info.getmOrderDate());
                holder.orderNum.setText(info.getmOrderNumber());
                holder.phoneNumber.setText(info.getmPhoneNumber());
                holder.uCoinLargessNumber.setText("￥"+info.getmUCoinNumber());
                holder.actualCostNumber.setText("￥"+info.getmCostNumber());
                holder.saveNumber.setText("￥"+info.getmSaveNumber());

                // A new listener is set on every bind, so a recycled row never keeps the previous
                // record's listener.
                holder.iconShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtils.showSafeTost(UIUtils.getContext(), "分享");

                    }
                });

            }


            return convertView;
        }

        /**
         * Appends rather than replaces, so a pull refresh depends on the handler clearing the
         * records first.
         */
        public void updateData(List<PhoneFeeRecordInfo> newData){

            mPhoneFeeRecords.addAll(newData);
            notifyDataSetChanged();
        }
    }


    /**
     * Holds one row's child views, stored as the row's tag by getView.
     */
    public class ViewHolder{
        TextView orderDate;
        TextView orderNum;
        ImageView iconShare;

        TextView phoneNumber;
        TextView uCoinLargessNumber;
        TextView actualCostNumber;
        TextView saveNumber;
    }


}
