/*
 * Shows a paged list of maintenance appointment records fetched from the upKeeperRecord endpoint,
 * with pull to refresh reloading page 1 and scrolling to the end loading the next page. initView
 * builds the views and calls setPTR, which wires the pull and load-more callbacks to getData,
 * registers an event handler and starts an automatic refresh. getData sends an encrypted request,
 * and parseJson turns a 200 reply into AppointInfo records and stores the page count. The records
 * are posted through EventCenter to the handler, which appends them to the shared
 * mAppointInfoList. mActionType tells that handler whether the records answer a refresh, which
 * clears the list first, or a load more.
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

/**
 * BaseFragment's createView calls initView, so the title bar is already hidden when these views
 * are built.
 */
public class AppointmentMaintainFragment extends BaseFragment {
    private ListView mMaintainAppointList;
    /**
     * Backing list that the adapter reads; only the event handler changes it, clearing it on
     * refresh and appending each page.
     */
    private List<AppointInfo> mAppointInfoList;
    private MyAdapter mAppointMaintainAdapter;
    private PtrClassicFrameLayout mPtrFrameLayout;
    private LoadMoreListViewContainer mLoadMoreContainer;
    private LinearLayout mRequestInfo;
    private LinearLayout mNoRecord;
    private ImageButton mRetry;
    /**
     * Number of the last page merged into the list: a non-empty refresh sets it to 1 and each
     * non-empty load more raises it by one, so the next load more asks for this plus one.
     */
    private int currentPageNumber = 1;
    /**
     * Page count from the latest parsed reply's total_page, compared with currentPageNumber to
     * tell the footer whether more pages remain.
     */
    private int mTotalPage = 1;
    /**
     * 1 for load more and 2 for refresh, taken from the request whose 200 reply arrived last; the
     * event handler reads it to decide whether to clear the list.
     */
    private int mActionType;

    @Override
    protected View initView(LayoutInflater inflater) {
        View v = View.inflate(getActivity(), R.layout.fragment_maintain_appointment, null);
        mMaintainAppointList = (ListView) v.findViewById(R.id.maintain_appointment_list);
        mRequestInfo = (LinearLayout) v.findViewById(R.id.request_info);
        mNoRecord = (LinearLayout) v.findViewById(R.id.no_record);
        mRetry = (ImageButton) v.findViewById(R.id.retry);
        // The list must exist before setPTR attaches the adapter, since getCount reads it.
        mAppointInfoList = new ArrayList<>();
        mAppointMaintainAdapter = new MyAdapter();
        setPTR(v);
        return v;
    }

    private void setPTR(View v) {
        mPtrFrameLayout = (PtrClassicFrameLayout) v.findViewById(R.id.load_more_list_view_ptr_frame);
        mLoadMoreContainer = (LoadMoreListViewContainer) v.findViewById(R.id.load_more_list_view_container);
        // Resistance 2 halves the finger travel, and a pull to 1.2 times the header height is
        // needed to refresh; setPullToRefresh(false) starts the refresh on release rather than
        // while still pulling.
        mPtrFrameLayout.setResistance(2.0f);
        mPtrFrameLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrameLayout.setDurationToClose(200);
        mPtrFrameLayout.setDurationToCloseHeader(1000);
        mPtrFrameLayout.setPullToRefresh(false);
        mPtrFrameLayout.setKeepHeaderWhenRefresh(true);
        mPtrFrameLayout.setLastUpdateTimeRelateObject(this);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling is allowed only while the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mMaintainAppointList, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh always asks for page 1 with action type 2.
                getData(1, 2);
            }
        });

        // header margin
        View headerMarginView = new View(getActivity());
        // A 20dp blank header leaves space above the first card; it is added before setAdapter is
        // called.
        headerMarginView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LocalDisplay.dp2px(20)));
        mMaintainAppointList.addHeaderView(headerMarginView);
        mMaintainAppointList.setAdapter(mAppointMaintainAdapter);
        // Same view as mLoadMoreContainer, looked up again as a final local so the anonymous
        // handlers below can use it.
        final LoadMoreListViewContainer loadMoreListViewContainer = (LoadMoreListViewContainer) v.findViewById(R.id.load_more_list_view_container);

        // use default footer
        loadMoreListViewContainer.useDefaultFooter();

        // load more container
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Asks for the page after the last one shown, e.g. page 3 when currentPageNumber
                // is 2; the counter itself changes only when that page arrives non-empty.
                getData(currentPageNumber + 1, 1);
            }
        });

        // Receives the records and errors that getData posts, each routed to the onEvent whose
        // parameter type matches, and is registered with this fragment as its container.
        EventCenter.bindContainerAndHandler(this, new SimpleEventHandler() {
            public void onEvent(List<AppointInfo> list) {
                mPtrFrameLayout.refreshComplete();
                // The first flag reports an empty batch; the second compares currentPageNumber,
                // updated in getData before the post, with mTotalPage, so page 2 of 3 leaves the
                // footer able to load more.
                loadMoreListViewContainer.loadMoreFinish(list.size() == 0, currentPageNumber < mTotalPage);
                // A refresh replaces the list: the footer is removed and the old records are
                // cleared before the new page is appended.
                if (mActionType == 2) {
                    loadMoreListViewContainer.removeFooterView();
                    mAppointInfoList.clear();
                }
                mAppointMaintainAdapter.updateData(list);
                mAppointMaintainAdapter.notifyDataSetChanged();
                mLoadMoreContainer.setVisibility(View.VISIBLE);
            }

            public void onEvent(ErrorMessageDataEvent msg) {
                // errType 2 marks a failed refresh, which closes the pull header after a toast;
                // any other type is shown as a load-more error in the footer.
                if (msg.errType == 2) {
                    ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils.getResource().getString(R.string.ptr_fail));
                    mPtrFrameLayout.refreshComplete();
                } else {
                    loadMoreListViewContainer.loadMoreError(0, msg.errInfo);
                }
            }
        }).tryToRegisterIfNot();

        // Posting with zero delay runs the automatic refresh from the message queue after setPTR
        // returns instead of during view creation; it reaches onRefreshBegin and so loads page 1.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(false);
            }
        }, 0);
    }

    private void getData(int pageNum, final int actionType) {
        // Both flags are static settings on HttpHelper and are set again before every request.
        HttpHelper.setRequestEncrypt(true);
        HttpHelper.setResponseEncrypt(true);
        // Requests status 1 records, ten per page; the token is read through SPUtils, with an
        // empty string as the default when none is stored.
        JSONObject requestJsonBody = JsonUtils.makeJson("token", (String) SPUtils.get(UIUtils.getContext(), "token", ""),
                "status", "1",
                "page_size", "10",
                "page_num", pageNum + "");
        HttpHelper.sendPost("upKeeperRecord", requestJsonBody, new HttpHelper.SuccessCallBack() {
            @Override
            public void onSuccess(ResponseInfo<String> responseResult) {
                String result = responseResult.result;
                // 200 carries data, 417 opens the confirm dialog, and any other code shows the
                // reply's message.
                int headStatusCode = JsonUtils.getHeadStatusCode(result);
                if (200 == headStatusCode) {
                    List<AppointInfo> newData = parseJson(result);
                    // Set before the post so the handler knows which kind of request these records
                    // answer.
                    mActionType = actionType;
                    // An empty page posts no event, so the list and currentPageNumber stay as they
                    // were; an empty load-more ends the list.
                    if (null != newData && newData.size() > 0) {
                        // Example: a load more from page 2 makes it 3, while a refresh sets it
                        // back to 1.
                        if (actionType == 1) {
                            currentPageNumber++;
                        } else {
                            currentPageNumber = 1;
                        }
                        EventCenter.getInstance().post(newData);
                    } else {
                        // An empty refresh hides the whole list area and shows the no-record view
                        // instead.
                        if (actionType == 2) {
                            mPtrFrameLayout.setVisibility(View.GONE);
                            mNoRecord.setVisibility(View.VISIBLE);
                        } else if (actionType == 1) {
                            mLoadMoreContainer.loadMoreFinish(false, false);
                        }
                    }
                } else if (417 == headStatusCode) {
                    DialogUtils.showConfrimDialog(getActivity());
                } else {
                    ToastUtils.showSafeTost(getActivity(), JsonUtils.getMsg(result));
                }
                // A refused reply ends the refresh or the load more that it answers.
                if (200 != headStatusCode && actionType == 2) {
                    mPtrFrameLayout.refreshComplete();
                } else if (200 != headStatusCode) {
                    mLoadMoreContainer.loadMoreError(0, JsonUtils.getMsg(result));
                }
            }
        }, new HttpHelper.FailureCallBack() {
            @Override
            public void onFailure(HttpException e, String msg) {
                // Network failures go through the event handler, with the action type passed along
                // so that it can end either the refresh or the load more.
                EventCenter.getInstance().post(new ErrorMessageDataEvent("网络错误", actionType));
            }
        });
    }

    protected List<AppointInfo> parseJson(String result) {
        // body: total_page plus an "info" array of appointment records
        List<AppointInfo> list = new ArrayList<>();
        // The reply is decrypted here, matching the response encryption switched on in getData.
        JSONObject bodyJson = JsonUtils.deEncryptJson(result);
        try {
            // total_page arrives as a string; storing it here is a side effect that the footer's
            // has-more check relies on.
            mTotalPage = Integer.parseInt(bodyJson.getJSONObject("body").getString("total_page"));
            JSONArray recordArray = bodyJson.getJSONObject("body").getJSONArray("info");
            for (int i = 0; i < recordArray.length(); i++) {
                JSONObject infoJson = recordArray.getJSONObject(i);
                AppointInfo info = new AppointInfo();
                info.setArriveTime(infoJson.getString("ARRVICE_TIME"));
                info.setAddTime(infoJson.getString("ADD_TIME"));
                info.setShopName(infoJson.getString("U_COMPANY_NAME"));
                info.setStatus(infoJson.getString("STATUS"));
                info.setMiles(infoJson.getString("KM") + "公里");
                list.add(info);
            }
        } catch (JSONException e) {
            // A JSON error stops the loop, but the records already added are still returned, so a
            // bad record at index 3 yields the first three.
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Reads straight from the fragment's mAppointInfoList, so any change to that list needs
     * notifyDataSetChanged before the rows redraw.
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
            // The position doubles as the id, so ids shift when a refresh replaces the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Only a new row is inflated and searched for its views; a recycled row reuses the
            // holder stored in its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.item_record_card, null);
                holder.shopName = (TextView) convertView.findViewById(R.id.shop_name);
                holder.arriveTime = (TextView) convertView.findViewById(R.id.arrive_time);
                holder.miles = (TextView) convertView.findViewById(R.id.miles);
                holder.addTime = (TextView) convertView.findViewById(R.id.add_time);
                holder.statusColor = (TextView) convertView.findViewById(R.id.status_color);
                holder.statusText = (TextView) convertView.findViewById(R.id.status_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AppointInfo info = (AppointInfo) getItem(position);
            holder.shopName.setText(info.getShopName());
            holder.arriveTime.setText(info.getArriveTime());
            holder.miles.setText(info.getMiles());
            holder.addTime.setText(info.getAddTime());
            // status 0(未处理) 1(处理中) 2(未到店) 3(已到店) 4(已取消)
            if ("0".equals(info.getStatus())) {
                holder.statusColor.setBackgroundResource(R.color.unhandle);
                holder.statusText.setText("未处理");
            } else if ("1".equals(info.getStatus())) {
                holder.statusColor.setBackgroundResource(R.color.handle);
                holder.statusText.setText("处理中");
            } else if ("2".equals(info.getStatus())) {
                holder.statusColor.setBackgroundResource(R.color.unarrived);
                holder.statusText.setText("未到店");
            } else if ("3".equals(info.getStatus())) {
                holder.statusColor.setBackgroundResource(R.color.arrived);
                holder.statusText.setText("已到店");
            } else if ("4".equals(info.getStatus())) {
                holder.statusColor.setBackgroundResource(R.color.cancel);
                holder.statusText.setText("已取消");
            }
            return convertView;
        }

        public void updateData(List<AppointInfo> newData) {
            // Appends rather than replaces; for a refresh the event handler clears the list before
            // this call.
            mAppointInfoList.addAll(newData);
            notifyDataSetChanged();
        }
    }

    /**
     * Caches a row's views so that getView skips findViewById on recycled rows.
     */
    public class ViewHolder {
        TextView shopName;
        TextView arriveTime;
        TextView miles;
        TextView addTime;
        TextView statusColor;
        TextView statusText;
    }
}
