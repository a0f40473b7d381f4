/*
 * Shows the user's oil orders in a paged list with pull-down refresh and load more at the bottom.
 * getData sends a myOrders request; the success callback updates the paging state and posts the
 * parsed list to EventCenter, where the handler bound in setPTR ends the refresh or load more and
 * fills the adapter. Network failures travel the same bus as an ErrorMessageDataEvent. The first
 * page comes from an automatic refresh once the view is set up, and an empty first page swaps the
 * list for a no-record view.
 */
package net.mirerex.cheyouyou.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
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
import net.mirerex.cheyouyou.domain.ErrorMessageDataEvent;
import net.mirerex.cheyouyou.domain.MachineOilInfo;
import net.mirerex.cheyouyou.domain.PurchaseMachineOilRecordModel;
import net.mirerex.cheyouyou.domain.PurchaseMachineOilRecordModel.PurchaseRecordInfo;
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

/**
 * 我的购买记录：机油订单
 */
public class PurchaseOilRecordFragment extends BaseFragment {
	private LoadMoreListViewContainer mLoadMoreContainer;
	private ListView mOilList;
	private PtrClassicFrameLayout mPtrFrameLayout;
	/**
	 * Last page loaded; 1 after a refresh, raised by one for each load more that returns rows.
	 */
	private int currentPageNumber = 1;
	/**
	 * Taken from the reply's total_page; together with currentPageNumber it decides whether load
	 * more stays enabled.
	 */
	private int mTotalPage = 1;
	private MyAdapter mOilAdapter;
	private List<PurchaseRecordInfo> mOilRecords;
	/**
	 * Action of the last 200 reply (1 load more, 2 refresh), read by the list handler to choose
	 * between replacing and appending.
	 */
	private int mActionType;
	private LinearLayout mNoRecord;

	@Override
	protected View initView(LayoutInflater inflater) {
		View v = View.inflate(getActivity(), R.layout.fragment_purchase_oil_record, null);
		mOilList = (ListView) v.findViewById(R.id.purchase_oil_list);
		mNoRecord = (LinearLayout) v.findViewById(R.id.no_record);
		// Created before setPTR because that method sets the adapter and schedules the first
		// refresh.
		mOilRecords = new ArrayList<PurchaseRecordInfo>();
		mOilAdapter = new MyAdapter();
		setPTR(v);
		return v;
	}

	private void setPTR(View v) {
		mPtrFrameLayout = (PtrClassicFrameLayout) v.findViewById(R.id.load_more_list_view_ptr_frame);
		mLoadMoreContainer = (LoadMoreListViewContainer) v.findViewById(R.id.load_more_list_view_container);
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
				// A pull starts a refresh only when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, mOilList, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// 2：下拉刷新
				getData(1, 2);
			}
		});
		// A 20dp blank header gives the list a top margin; it is added before setAdapter, which
		// older ListView versions require.
		View headerMarginView = new View(getActivity());
		headerMarginView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, LocalDisplay.dp2px(20f)));
		mOilList.addHeaderView(headerMarginView);
		mOilList.setAdapter(mOilAdapter);
		mLoadMoreContainer.useDefaultFooter();
		// Load more asks for the page after currentPageNumber; that counter moves only when the
		// reply brings rows.
		mLoadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// 1：上拉加载
				getData(currentPageNumber + 1, 1);
			}
		});
		// Runs whenever getData posts; since the bus delivers by type, it also gets any List or
		// ErrorMessageDataEvent posted elsewhere while registered.
		EventCenter.bindContainerAndHandler(this, new SimpleEventHandler() {
			public void onEvent(List<PurchaseRecordInfo> list) {
				// Ends the refresh indicator and the load-more state whichever action posted.
				mPtrFrameLayout.refreshComplete();
				// Arguments are empty-result and has-more, with the counters already updated.
				// Example: total_page 3, after a refresh currentPageNumber is 1 so more is
				// offered; after two loads it is 3 and load more stops.
				mLoadMoreContainer.loadMoreFinish(list.size() == 0, currentPageNumber < mTotalPage);
				// A refresh replaces the list: old rows are cleared just before the new page is
				// appended.
				if (mActionType == 2) {
					mLoadMoreContainer.removeFooterView();
					mOilRecords.clear();
				}
				mOilAdapter.updateData(list);
				mLoadMoreContainer.setVisibility(View.VISIBLE);
			}

			// errType is compared with the 2 that getData uses for a refresh; any other value is
			// shown as a load-more error with its message.
			public void onEvent(ErrorMessageDataEvent msg) {
				// 下拉刷新异常
				if (msg.errType == 2) {
					ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils.getResource().getString(R.string.ptr_fail));
					mPtrFrameLayout.refreshComplete();
				} else {
					mLoadMoreContainer.loadMoreError(0, msg.errInfo);
				}
			}
		}).tryToRegisterIfNot();
		// Posting with no delay runs autoRefresh on a later pass of the message queue, after
		// initView has returned its view; the refresh then calls getData(1, 2) through
		// onRefreshBegin.
		mPtrFrameLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPtrFrameLayout.autoRefresh(false);
			}
		}, 0);
	}

	// actionType：1 上拉加载，2 下拉刷新
	private void getData(final int pageNum, final int actionType) {
		// These are class-wide HttpHelper switches, so they are set again on every request rather
		// than relied on from earlier calls.
		HttpHelper.setRequestEncrypt(true);
		HttpHelper.setResponseEncrypt(true);
		// cost_type 2：机油订单
		JSONObject requestJsonBody = JsonUtils.makeJson("token",
				(String) SPUtils.get(UIUtils.getContext(), "token", ""),
				"page_num", pageNum + "", "page_size", "10", "cost_type", "2");
		// Requests page pageNum with 10 orders per page, using the token read from shared
		// preferences.
		HttpHelper.sendPost("myOrders", requestJsonBody, new HttpHelper.SuccessCallBack() {

			@Override
			public void onSuccess(ResponseInfo<String> responseResult) {
				String result = responseResult.result;
				int headStatusCode = JsonUtils.getHeadStatusCode(result);
				// Only a 200 header status counts as a reply with data; the body is decrypted
				// before parsing.
				if (200 == headStatusCode) {
					List<PurchaseRecordInfo> newData = parseJson(JsonUtils.deEncryptJson(result));
					// Set before the empty check so the list handler sees the action of this
					// reply.
					mActionType = actionType;
					// A null or empty orders list is handled alike.
					if (newData == null || newData.size() <= 0) {
						// An empty first page hides the whole list and shows the no-record view;
						// an empty later page turns load more off without an error.
						if (actionType == 2) {
							// 暂无购买记录
							mPtrFrameLayout.setVisibility(View.GONE);
							mNoRecord.setVisibility(View.VISIBLE);
						} else if (actionType == 1) {
							mLoadMoreContainer.loadMoreFinish(false, false);
						}
					} else {
						// Counters move only on rows: a load more from page 2 that returns rows
						// sets currentPageNumber to 3, while a refresh resets it to 1.
						if (actionType == 1) {
							currentPageNumber++;
						} else {
							currentPageNumber = 1;
						}
						// Delivery is synchronous, so the list handler has run by the time post
						// returns.
						EventCenter.getInstance().post(newData);
					}
				} else if (417 == headStatusCode) {
					// 417 opens the confirm dialog from DialogUtils instead of a toast.
					DialogUtils.showConfrimDialog(getActivity());
				} else {
					ToastUtils.showSafeTost(UIUtils.getContext(), JsonUtils.getMsg(result));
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
				// The action type goes into the event so the list handler can tell a failed
				// refresh from a failed load more.
				EventCenter.getInstance().post(new ErrorMessageDataEvent("网络错误", actionType));
			}
		});
	}

	protected List<PurchaseRecordInfo> parseJson(JSONObject jsonObject) {
		try {
			// total_page arrives as a string; if it is missing or not a number, the previous
			// mTotalPage is kept and parsing goes on.
			mTotalPage = Integer.parseInt(jsonObject.getJSONObject("body").getString("total_page"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Gson maps the whole decrypted reply, and the order list is read from body.orders, which
		// may be null.
		return GsonUtils.fromJson(jsonObject.toString(), PurchaseMachineOilRecordModel.class).body.orders;
	}

	public class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Counts only orders; ListView adds the 20dp header around this adapter, so positions
			// here start at the first order.
			return mOilRecords.size();
		}

		@Override
		public Object getItem(int position) {
			return mOilRecords.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are looked up once per inflated row and cached in its tag; recycled rows reuse
			// the holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(), R.layout.item_my_purchase_engineoil_record, null);
				holder.orderDate = (TextView) convertView.findViewById(R.id.date);
				holder.orderNum = (TextView) convertView.findViewById(R.id.order_number);
				holder.goods = (TextView) convertView.findViewById(R.id.goods_list);
				holder.total = (TextView) convertView.findViewById(R.id.goods_total);
				holder.orderMoney = (TextView) convertView.findViewById(R.id.order_money);
				holder.payStatus = (TextView) convertView.findViewById(R.id.pay_status);
				holder.express = (TextView) convertView.findViewById(R.id.express);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			PurchaseRecordInfo info = (PurchaseRecordInfo) getItem(position);
			holder.orderDate.setText(info.getPAY_TIME());
			holder.orderNum.setText(info.getORDER_SN());
			StringBuilder goods = new StringBuilder();
			// A null item list leaves the goods text empty; otherwise each oil goes on its own
			// line as name, price and count, such as "A  ￥45 x2".
			if (info.getList() != null) {
				for (MachineOilInfo oil : info.getList()) {
					goods.append(goods.length() > 0 ? "\n" : "").append(oil.getG_NAME())
							.append("  ￥").append(oil.getG_PRICE()).append(" x").append(oil.getGOODS_NUMBER());
				}
			}
			holder.goods.setText(goods);
			holder.total.setText("共" + info.getTOTAL() + "件");
			// Money is shown as received after ￥; below, any PAY_STATUS other than "1", null
			// included, shows as unpaid.
			holder.orderMoney.setText("￥" + info.getORDER_MONRY());
			// PAY_STATUS 1：已支付
			holder.payStatus.setText("1".equals(info.getPAY_STATUS()) ? "已支付" : "未支付");
			holder.express.setText(info.getEXPRESS_NAME() + " " + info.getEXPRESS_SN());
			return convertView;
		}

		public void updateData(List<PurchaseRecordInfo> newData) {
			// Appends without clearing; the refresh path clears mOilRecords before calling this.
			mOilRecords.addAll(newData);
			notifyDataSetChanged();
		}
	}

	public class ViewHolder {
		TextView orderDate;// 日期
		TextView orderNum;// 订单号
		TextView goods;// 机油及数量
		TextView total;// 件数
		TextView orderMoney;// 订单金额
		TextView payStatus;// 支付状态
		TextView express;// 快递
	}
}
