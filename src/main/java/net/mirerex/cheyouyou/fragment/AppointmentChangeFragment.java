/*
 * Shows a paged, pull-to-refresh list of appointment records fetched from the "upKeeperRecord"
 * endpoint with status "2". A pull-down refresh or the load-more footer calls getData, which posts
 * a request, parses a successful reply with parseJson and posts the non-empty list to EventCenter.
 * The handler registered in setPTR then ends the refresh or load, clears the rows on a refresh and
 * appends the new page through MyAdapter. currentPageNumber, mTotalPage and mActionType are shared
 * between getData and that handler, and getData sets them before it posts the list.
 */
package net.mirerex.cheyouyou.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import net.mirerex.cheyouyou.domain.AppointInfo;
import net.mirerex.cheyouyou.domain.ErrorMessageDataEvent;
import net.mirerex.cheyouyou.event.EventCenter;
import net.mirerex.cheyouyou.event.SimpleEventHandler;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentChangeFragment extends BaseFragment {

    private ListView mAppointChangeOilList;
    /**
     * Last page loaded; starts at 1, is reset to 1 by each non-empty refresh and raised by one by
     * each non-empty load more, so the next load more asks for currentPageNumber + 1.
     */
    private int currentPageNumber = 1;
    private ProgressBar mProgressBar;
    /**
     * Backing list for MyAdapter; only updateData appends to it and only the event handler clears
     * it, on a refresh.
     */
    private List<AppointInfo> mAppointInfoList;
    private PtrClassicFrameLayout mPtrFrameLayout;
    private LoadMoreListViewContainer mLoadMoreContainer;
    /**
     * Action type (1 load more, 2 refresh) of the last reply with status 200, read by the event
     * handler to decide whether to clear the rows first.
     */
    private int mActionType;
    private MyAdapter mAppointChangeAdapter;

    private LinearLayout mRequestInfo;
    private LinearLayout mNoRecord;
    private ImageButton mRetry;

    /**
     * Page count taken from total_page in the last parsed reply; compared with currentPageNumber
     * to tell the footer whether more pages remain.
     */
    private int mTotalPage = 1;

    /**
     * Creates the empty list and the adapter before calling setPTR, because setPTR attaches that
     * adapter and its event handler appends to that list.
     */
    @Override
    protected View initView(LayoutInflater inflater) {
        View v = View.inflate(getActivity(),
                R.layout.fragment_appointment_change_oil, null);
        mAppointChangeOilList = (ListView) v.findViewById(R.id.appointment_change_list);
        // 赋值
        mProgressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
        mRequestInfo = (LinearLayout) v.findViewById(R.id.request_info);
        mNoRecord = (LinearLayout) v.findViewById(R.id.no_record);
        mRetry = (ImageButton) v.findViewById(R.id.retry);
        mAppointInfoList = new ArrayList<>();
        mAppointChangeAdapter = new MyAdapter();
        setPTR(v);
        return v;
    }

    /**
     * 添加下拉刷新控件
     */
    private void setPTR(View v) {
        mPtrFrameLayout = (PtrClassicFrameLayout) v
                .findViewById(R.id.load_more_list_view_ptr_frame);

        mLoadMoreContainer = (LoadMoreListViewContainer) v
                .findViewById(R.id.load_more_list_view_container);

        // The header must be pulled to 1.2 times its height to trigger a refresh, and it stays
        // shown while the refresh runs until refreshComplete is called.
        mPtrFrameLayout.setResistance(2.0f);
        mPtrFrameLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrameLayout.setDurationToClose(200);
        mPtrFrameLayout.setDurationToCloseHeader(1000);
        mPtrFrameLayout.setPullToRefresh(false);
        mPtrFrameLayout.setKeepHeaderWhenRefresh(true);
        mPtrFrameLayout.setLastUpdateTimeRelateObject(this);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                             View header) {
                // Pulling down is allowed only when the list itself, not the passed content view,
                // is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,
                        mAppointChangeOilList, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh always asks for page 1 with action type 2.
                getData(1, 2);
            }
        });

        // 添加头部
        View headerMarginView = new View(getActivity());
        // A 20 dp blank header gives space above the first card; it is added before setAdapter,
        // which ListView requires on older platform versions.
        headerMarginView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                LocalDisplay.dp2px(20)));
        mAppointChangeOilList.addHeaderView(headerMarginView);

        // 添加listview适配器
        mAppointChangeOilList.setAdapter(mAppointChangeAdapter);

        // Looks up the same container view as mLoadMoreContainer and keeps it in a final local so
        // the anonymous handlers below can use it.
        final LoadMoreListViewContainer loadMoreListViewContainer = (LoadMoreListViewContainer) v
                .findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultFooter();
        loadMoreListViewContainer
                .setLoadMoreHandler(new LoadMoreHandler() {
                    @Override
                    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                        // Load more asks for the page after the last one loaded; currentPageNumber
                        // changes only when that page comes back non-empty, so after a failed load
                        // the next attempt asks for the same page again.
                        getData(currentPageNumber + 1, 1);
                    }
                });
        // 注册更新页面消息
        EventCenter.bindContainerAndHandler(this, new SimpleEventHandler() {

            // Receives a non-empty page posted by getData. loadMoreFinish gets whether the page is
            // empty and whether more pages remain: with total_page 3, a refresh leaves
            // currentPageNumber at 1 and 1 < 3 keeps loading enabled, while after two load mores
            // it is 3 and loading stops.
            public void onEvent(List<AppointInfo> list) {
                mPtrFrameLayout.refreshComplete();

                loadMoreListViewContainer.loadMoreFinish(
                        list.size() == 0,
                        currentPageNumber < mTotalPage);
                // On a refresh the old rows are dropped before the new page is appended, so the
                // list then holds only page 1.
                if (mActionType == 2) {
                    loadMoreListViewContainer.removeFooterView();
                    mAppointInfoList.clear();
                }

                mAppointChangeAdapter.updateData(list);
                mAppointChangeAdapter.notifyDataSetChanged();
                mLoadMoreContainer.setVisibility(View.VISIBLE);

            }

            // UI显示页面错误
            public void onEvent(ErrorMessageDataEvent msg) {
                // errType is compared with 2, the action type getData uses for a refresh; any
                // other value is treated as a failed load more and its text is shown in the
                // footer.
                if (msg.errType == 2) {
                    ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils
                            .getResource().getString(R.string.ptr_fail));
                    mPtrFrameLayout.refreshComplete();
                } else {
                    loadMoreListViewContainer.loadMoreError(0, msg.errInfo);
                }
            }
        }).tryToRegisterIfNot();

        // Posting defers the first automatic refresh until initView has returned the view; the
        // refresh runs onRefreshBegin and so loads page 1.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(false);
            }
        }, 0);


    }

    /**
     * 每条Item对象
     */
    public class ViewHolder {
        TextView shopName;
        TextView arriveTime;
        TextView miles;
        TextView addTime;
        TextView statusColor;
        TextView statusText;
    }

    /**
     * listView适配器
     */
    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mAppointInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return mAppointInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Only a new row inflates the layout and caches its six TextViews in a ViewHolder; a
            // recycled row reuses the holder stored in its tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(getActivity(),
                        R.layout.item_record_card, null);
                viewHolder.shopName = (TextView) convertView
                        .findViewById(R.id.shop_name);
                viewHolder.arriveTime = (TextView) convertView
                        .findViewById(R.id.arrive_time);
                viewHolder.miles = (TextView) convertView
                        .findViewById(R.id.miles);
                viewHolder.addTime = (TextView) convertView
                        .findViewById(R.id.add_time);
                viewHolder.statusColor = (TextView) convertView
                        .findViewById(R.id.status_color);
                viewHolder.statusText = (TextView) convertView
                        .findViewById(R.id.status_text);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            AppointInfo info = (AppointInfo) getItem(position);
            viewHolder.shopName.setText(info.getShopName());
            viewHolder.arriveTime.setText(info.getArriveTime());
            // The distance string read from KM is shown with the kilometre unit appended.
            viewHolder.miles.setText(info.getMiles() + "公里");
            viewHolder.addTime.setText(info.getAddTime());

            // 判断状态，状态 0为未处理,1处理中,2为未到店,3 为已到店,4已取消
            if ("0".equals(info.getStatus())) {
                viewHolder.statusColor
                        .setBackgroundResource(R.color.unhandle);
                viewHolder.statusText.setText("未处理");
            } else if ("1".equals(info.getStatus())) {
                viewHolder.statusColor.setBackgroundResource(R.color.handle);
                viewHolder.statusText.setText("处理中");
            } else if ("2".equals(info.getStatus())) {
                viewHolder.statusColor
                        .setBackgroundResource(R.color.unarrived);
                viewHolder.statusText.setText("未到店");
            } else if ("3".equals(info.getStatus())) {
                viewHolder.statusColor
                        .setBackgroundResource(R.color.arrived);
                viewHolder.statusText.setText("已到店");
            } else if ("4".equals(info.getStatus())) {
                viewHolder.statusColor.setBackgroundResource(R.color.cancel);
                viewHolder.statusText.setText("已取消");
            }

            return convertView;
        }

        /**
         * Appends rather than replaces, so a caller that wants a fresh list clears
         * mAppointInfoList first, as the refresh path of the event handler does.
         */
        public void updateData(List<AppointInfo> result) {
            mAppointInfoList.addAll(result);
            notifyDataSetChanged();
        }
    }

    /**
     * 获取数据并更新页面
     *
     * @param pageNum
     * @param actionType 1，上拉加载 2，下拉刷新
     */
    private void getData(final int pageNum, final int actionType) {
        // Turns on HttpHelper's request and response encryption settings before each call;
        // parseJson later decrypts the reply through JsonUtils.deEncryptJson.
        HttpHelper.setRequestEncrypt(true);
        HttpHelper.setResponseEncrypt(true);

        // Every value is sent as a string: the stored token (empty if none is saved), status 2, a
        // page size of 10 and the requested page number.
        JSONObject requestJsonBody = JsonUtils
                .makeJson(
                        // token
                        "token",
                        (String) SPUtils.get(UIUtils.getContext(),
                                "token", ""),
                        // 状态
                        "status", "2",
                        // 单页显示条目数
                        "page_size", 10 + "",
                        // 页数
                        "page_num", pageNum + "");
        HttpHelper.sendPost(
                // 调用接口
                "upKeeperRecord",
                // 请求体
                requestJsonBody,
                // 请求成功
                new HttpHelper.SuccessCallBack() {
                    @Override
                    public void onSuccess(
                            ResponseInfo<String> responseResult) {
                        String result = responseResult.result;

                        // The header status code picks the branch: 200 parses the page, 417 opens
                        // the expired-token dialog, and any other code shows the server's message.
                        int headStatusCode = JsonUtils
                                .getHeadStatusCode(result);
                        if (200 == headStatusCode) {
                            // 解析Json
                            List<AppointInfo> newData = parseJson(result);
                            // Stored before the list is posted, so the event handler can tell
                            // whether this reply answers a refresh and must clear the old rows.
                            mActionType = actionType;
                            // 解析结果非空
                            if (null != newData
                                    && newData.size() > 0) {
                                // Page tracking changes only for a non-empty page: a load more
                                // advances it by one (page 2 becomes 3), a refresh resets it to 1.
                                if (actionType == 1) {
                                    currentPageNumber++;
                                } else {
                                    currentPageNumber = 1;
                                }
                                EventCenter.getInstance().post(newData);
                            } else {
                                // An empty refresh replaces the whole list area with the no-record
                                // view; an empty load more marks the footer finished with no
                                // further pages.
                                if (actionType == 2) {
                                    // 下拉刷新没有数据
                                    mPtrFrameLayout.setVisibility(View.GONE);
                                    mNoRecord.setVisibility(View.VISIBLE);
                                } else if (actionType == 1) {
                                    // 上拉加载没有数据: 列表到底
                                    mLoadMoreContainer.loadMoreFinish(false, false);
                                }
                            }
                        } else if (417 == headStatusCode) {
                            // token失效打开令牌过期对话框
                            DialogUtils
                                    .showConfrimDialog(getActivity());

                        } else {
                            ToastUtils.showSafeTost(getActivity(),
                                    JsonUtils.getMsg(result));
                        }
                        // A refused reply ends the refresh or the load more that it answers.
                        if (200 != headStatusCode && actionType == 2) {
                            mPtrFrameLayout.refreshComplete();
                        } else if (200 != headStatusCode) {
                            mLoadMoreContainer.loadMoreError(0,
                                    JsonUtils.getMsg(result));
                        }
                    }
                },
                // 请求失败
                new HttpHelper.FailureCallBack() {
                    @Override
                    public void onFailure(HttpException e,
                                          String msg) {
                        // A network failure goes through the event bus with the action type, so
                        // the handler in setPTR ends the matching refresh or load more.
                        EventCenter.getInstance().post(
                                new ErrorMessageDataEvent("网络错误", actionType));
                    }
                });
    }

    /**
     * Decrypts the reply, stores total_page in mTotalPage as a side effect, then maps each entry
     * of body.info to an AppointInfo. A missing key or bad JSON stops the loop and returns the
     * entries read so far, possibly none, which getData then treats as an empty page.
     */
    protected List<AppointInfo> parseJson(String result) {
        List<AppointInfo> list = new ArrayList<>();

        JSONObject bodyJson = JsonUtils.deEncryptJson(result);
        try {
            mTotalPage = Integer.parseInt(bodyJson.getJSONObject("body").getString("total_page"));
            JSONArray recordArray = bodyJson.getJSONObject("body").getJSONArray("info");
            for (int i = 0; i < recordArray.length(); i++) {
                JSONObject infoJson = recordArray.getJSONObject(i);
                AppointInfo info = new AppointInfo();
                info.setArriveTime(infoJson.getString("ARRVICE_TIME"));
                info.setAddTime(infoJson.getString("ADD_TIME"));
                info.setShopName(infoJson.getString("U_COMPANY_NAME"));  // 门店名字
                info.setStatus(infoJson.getString("STATUS")); // 预约状态
                info.setMiles(infoJson.getString("KM")); // 公里数
                list.add(info);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

}
