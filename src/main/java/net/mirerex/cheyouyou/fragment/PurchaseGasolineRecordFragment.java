/*
 * Shows the user's fuel purchase orders as a paged list with pull-to-refresh and load-more, plus a
 * link to the gasoline account screen. initView builds the views and calls setPTR, which wires
 * both gestures to getData, registers an event handler and starts an automatic refresh. getData
 * posts an encrypted myOrders request for one page of ten. On success it updates the page counter
 * and posts the parsed list through EventCenter; on network failure it posts an error event
 * instead. The handler then replaces or extends mGasolineRecords, which MyAdapter draws from.
 */
package net.mirerex.cheyouyou.fragment;

import android.content.Intent;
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
import net.mirerex.cheyouyou.activity.GasolineAccountActivity;
import net.mirerex.cheyouyou.domain.ErrorMessageDataEvent;
import net.mirerex.cheyouyou.domain.GasolineRecordInfo;
import net.mirerex.cheyouyou.domain.PurchaseGasolineRecordModel;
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

public class PurchaseGasolineRecordFragment extends BaseFragment {
	private LoadMoreListViewContainer mLoadMoreContainer;
	private ListView mGasolineList;
	private TextView mGoAccount;
	private PtrClassicFrameLayout mPtrFrameLayout;
	/**
	 * Last page loaded: a refresh resets it to 1 and each non-empty load-more reply adds one, so
	 * the next load-more asks for currentPageNumber + 1.
	 */
	private int currentPageNumber = 1;
	/**
	 * Page count from the latest reply's body.total_page; it keeps its old value when that field
	 * cannot be parsed, and is compared with currentPageNumber to decide whether more pages
	 * remain.
	 */
	private int mTotalPage = 1;
	private MyAdapter mGasolineAdapter;
	/**
	 * Rows shown by MyAdapter; each list event appends to them, and clears them first when the
	 * event follows a refresh.
	 */
	private List<GasolineRecordInfo> mGasolineRecords;
	/**
	 * Action type (1 load-more, 2 refresh) of the request whose status-200 reply was last handled;
	 * it is set before the list event is posted, so the handler knows whether to replace or
	 * append.
	 */
	private int mActionType;
	private LinearLayout mRequestInfo,mNoRecord;
	private ImageButton mRetry;

	@Override
	protected View initView(LayoutInflater inflater) {
		View v = View.inflate(getActivity(),
				R.layout.fragment_purchase_gasoline_record, null);
		mGoAccount = (TextView) v.findViewById(R.id.go_account);
		
		mGasolineList = (ListView) v.findViewById(R.id.purchase_gasoline_list);
		mRequestInfo = (LinearLayout) v.findViewById(R.id.request_info);
		mNoRecord = (LinearLayout)v.findViewById(R.id.no_record);
		mRetry = (ImageButton) v.findViewById(R.id.retry);
		// The backing list must exist before the adapter is set on the list in setPTR, since
		// getCount reads it.
		mGasolineRecords = new ArrayList<GasolineRecordInfo>();
		mGasolineAdapter = new MyAdapter();
		
		// setPTR hands mGoAccount to the refresh frame, so that view must already be found.
		setPTR(v);
		mGoAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),GasolineAccountActivity.class));
			}
		});
		return v;
	}

	private void setPTR(View v) {
		mPtrFrameLayout = (PtrClassicFrameLayout) v
				.findViewById(R.id.load_more_list_view_ptr_frame);
		mPtrFrameLayout.setBottomButton(mGoAccount);
		mLoadMoreContainer = (LoadMoreListViewContainer) v
				.findViewById(R.id.load_more_list_view_container);
		// Resistance 2 moves the content half as far as the finger; the header must be pulled to
		// 1.2 times its height, and with pull-to-refresh off the refresh starts on release rather
		// than mid-pull.
		mPtrFrameLayout.setResistance(2.0f);
		mPtrFrameLayout.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrameLayout.setDurationToClose(200);
		mPtrFrameLayout.setDurationToCloseHeader(1000);
		mPtrFrameLayout.setPullToRefresh(false);
		// The header stays open while the request runs, until refreshComplete closes it.
		mPtrFrameLayout.setKeepHeaderWhenRefresh(true);
		mPtrFrameLayout.setLastUpdateTimeRelateObject(this);
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// Tests the list itself rather than the content view passed in, so a pull only
				// refreshes when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						mGasolineList, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// 2：下拉刷新
				getData(1, 2);
			}
		});
		// 添加 list header view to keep margin with bottom
		View headerMarginView = new View(getActivity());
		// A 20dp blank header row, added before setAdapter, so this spacer sits above the first
		// record.
		headerMarginView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, LocalDisplay.dp2px(20f)));
		mGasolineList.addHeaderView(headerMarginView);
		mGasolineList.setAdapter(mGasolineAdapter);
		// The same view as mLoadMoreContainer, looked up again into a final local so the anonymous
		// handlers can use it.
		final LoadMoreListViewContainer loadMoreListViewContainer = (LoadMoreListViewContainer) v
				.findViewById(R.id.load_more_list_view_container);
		loadMoreListViewContainer.useDefaultFooter();
		loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// 1：上拉加载
				getData(currentPageNumber + 1, 1);
			}
		});
		// getData posts either the parsed page as a List or an ErrorMessageDataEvent, and each
		// arrives in the onEvent overload for its type; the handler is bound to this fragment.
		EventCenter
				.bindContainerAndHandler(
						this,
						new SimpleEventHandler() {
							public void onEvent(List<GasolineRecordInfo> list) {
								mPtrFrameLayout.refreshComplete();
								// The first argument marks an empty page and the second says
								// whether more remain; currentPageNumber was updated before the
								// post. Example: total_page 3 with page 2 just loaded gives 2 < 3,
								// so more remain; after page 3 it gives false.
								loadMoreListViewContainer.loadMoreFinish(list
										.size() == 0, currentPageNumber < mTotalPage);
								// After a refresh the old rows are dropped before the new page is
								// appended, so the list then holds only page 1.
								if (mActionType == 2) {
									loadMoreListViewContainer.removeFooterView();
									mGasolineRecords.clear();
								}

								mGasolineAdapter.updateData(list);
								mGasolineAdapter.notifyDataSetChanged();
								mLoadMoreContainer.setVisibility(View.VISIBLE);
							}

							public void onEvent(ErrorMessageDataEvent msg) {
								// 下拉刷新异常
								if (msg.errType == 2) {
									ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils.getResource().getString(R.string.ptr_fail));

									mPtrFrameLayout.refreshComplete();
								} else {
									loadMoreListViewContainer.loadMoreError(0,
											msg.errInfo);
								}
							}
						}).tryToRegisterIfNot();
		// Posting defers the automatic refresh until setup has returned; it opens the header and
		// calls onRefreshBegin, which loads page 1.
		mPtrFrameLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPtrFrameLayout.autoRefresh(false);
			}
		}, 0);

	}

	// actionType：1 上拉加载，2 下拉刷新
	private void getData(final int pageNum, final int actionType) {
		// HttpHelper encrypts both the request and its reply; the reply is decoded with
		// JsonUtils.deEncryptJson below.
		HttpHelper.setRequestEncrypt(true);
		HttpHelper.setResponseEncrypt(true);
		// Sends the stored token (an empty string when none is saved), a fixed page size of 10 and
		// cost_type 1.
		JSONObject requestJsonBody = JsonUtils.makeJson("token",
				(String) SPUtils.get(UIUtils.getContext(), "token", ""),
				"page_num", pageNum + "", "page_size", "10", "cost_type", "1");
		HttpHelper.sendPost("myOrders", requestJsonBody, new HttpHelper.SuccessCallBack() {

			@Override
			public void onSuccess(ResponseInfo<String> responseResult) {
				// A refresh ends with its reply, also one that posts no event or reaches no handler
				// (the screen stopped); an open header would keep the list under the bottom bar.
				if (actionType == 2) {
					mPtrFrameLayout.refreshComplete();
				}
				String result = responseResult.result;
				int headStatusCode = JsonUtils.getHeadStatusCode(result);
				// A refused load-more ends with its message in the footer, which retries on a tap.
				if (actionType == 1 && 200 != headStatusCode) {
					mLoadMoreContainer.loadMoreError(0, JsonUtils.getMsg(result));
				}
				if (200 == headStatusCode) {// 请求成功 200
					JSONObject jsonObject = JsonUtils.deEncryptJson(result);
					List<GasolineRecordInfo> newData = parseJson(jsonObject);
					mActionType = actionType;
					// An empty refresh hides the whole list and shows the no-record view. An empty
					// load-more posts no event, so the list is left as it was and loading ends.
					if (newData == null || newData.size() <= 0) {
						if (actionType == 2) {
							//刷新，下拉加载，无数据时显示，暂无交易记录
							mPtrFrameLayout.setVisibility(View.GONE);
							mNoRecord.setVisibility(View.VISIBLE);
						} else if (actionType == 1) {
							mLoadMoreContainer.loadMoreFinish(false, false);
						}
					} else {
						// Only a non-empty reply moves the counter, so an empty or failed
						// load-more asks for the same page again next time.
						if (actionType == 1) {
							currentPageNumber ++;
						} else {
							currentPageNumber = 1;
						}
						EventCenter.getInstance().post(newData);
					}
				} else if (417 == headStatusCode) {
					DialogUtils.showConfrimDialog(getActivity());
				} else {
					ToastUtils.showSafeTost(UIUtils.getContext(), JsonUtils.getMsg(result));
				}
			}
		}, new HttpHelper.FailureCallBack() {
			@Override
			public void onFailure(HttpException e, String msg) {
				// The header is closed here; the posted event then reaches the error handler,
				// which shows a toast for a refresh or the footer error for a load-more.
				if (actionType == 2) {
					mPtrFrameLayout.refreshComplete();
				}
				EventCenter.getInstance().post(
						new ErrorMessageDataEvent("网络错误", actionType));
			}
		});
	}

	/**
	 * Reads body.total_page into mTotalPage, then maps the whole reply onto
	 * PurchaseGasolineRecordModel with Gson and returns its body.orders. A missing or non-numeric
	 * total_page is only logged and leaves mTotalPage unchanged.
	 */
	protected List<GasolineRecordInfo> parseJson(JSONObject jsonObject) {
		PurchaseGasolineRecordModel recordModel;
		try {
			mTotalPage = Integer.parseInt(jsonObject.getJSONObject("body")
					.getString("total_page"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		recordModel = GsonUtils.fromJson(jsonObject.toString(), PurchaseGasolineRecordModel.class);
		return recordModel.body.orders;
	}

	/**
	 * Serves mGasolineRecords to the ListView; updateData only appends, so the event handler does
	 * the clearing for a refresh.
	 */
	public class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mGasolineRecords.size();
		}

		@Override
		public Object getItem(int position) {
			return mGasolineRecords.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are plain positions, not stable ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row inflates the item layout once and keeps its TextViews in a ViewHolder tag;
			// a recycled row reuses that holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(),
						R.layout.item_my_purchase_gasoline_record, null);
				holder.orderDate = (TextView) convertView
						.findViewById(R.id.date);
				holder.orderNum = (TextView) convertView
						.findViewById(R.id.order_number);
				holder.oilCardNum = (TextView) convertView
						.findViewById(R.id.card_number);
				holder.carName = (TextView) convertView
						.findViewById(R.id.card_name);
				holder.chargeMoneyNumber = (TextView) convertView
						.findViewById(R.id.money_count);
				holder.discount = (TextView) convertView
						.findViewById(R.id.discount_count);
				holder.saveMoney = (TextView) convertView
						.findViewById(R.id.save_money);
				holder.uubDischargeNumber = (TextView) convertView
						.findViewById(R.id.uudiscount_money);
				holder.largessCount = (TextView) convertView
						.findViewById(R.id.coupons_largess_count);
				holder.actualCost = (TextView) convertView
						.findViewById(R.id.pay_money_count);
				holder.monthNumber = (TextView) convertView.findViewById(R.id.month_number);
				holder.cardType = (TextView) convertView.findViewById(R.id.card_type);
				holder.monthlyChargeNumber = (TextView)convertView.findViewById(R.id.monthly_charge_number);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (getItem(position) instanceof GasolineRecordInfo) {
				GasolineRecordInfo info = (GasolineRecordInfo) getItem(position);
				holder.orderDate.setText(info.getPAY_TIME());
				holder.orderNum.setText(info.getORDER_SN());
				// Cost type 1 labels the number as an oil card and 4 as a bank card; for any other
				// value both labels keep the text the view already had.
				if("1".equals(info.getCOST_TYPE())) {
					holder.carName.setText("油卡卡号 :");
					holder.cardType.setText("油卡");
				} else if("4".equals(info.getCOST_TYPE())) {
					holder.carName.setText("银行卡卡号 :");
					holder.cardType.setText("银行卡");
				}
				holder.oilCardNum.setText(info.getO_NUM());
				// Record values are joined as they come with a currency sign or unit; no
				// formatting or rounding is done here.
				holder.chargeMoneyNumber.setText("￥" + info.getPRICE());
				holder.discount.setText(info.getR_DISCOUNT() + "折");
				holder.saveMoney.setText("(共节省￥" + info.getSAVE() + ")");
				holder.uubDischargeNumber.setText("￥" + info.getUUB());
				holder.largessCount.setText("￥" + info.getMONEY());
				holder.actualCost.setText("￥" + info.getORDER_MONRY());
				holder.monthNumber.setText(info.getR_MONTH());
				holder.monthlyChargeNumber.setText(info.getMONTHLY() + "元");
			}
			return convertView;
		}

		public void updateData(List<GasolineRecordInfo> newData) {
			mGasolineRecords.addAll(newData);
			notifyDataSetChanged();
		}
	}

	/**
	 * Cached TextViews of one row, stored as the row view's tag.
	 */
	public class ViewHolder {
		TextView orderDate;// 日期
		TextView orderNum;// 订单号
		TextView carName;// 卡号标签
		TextView oilCardNum;// 油卡号
		TextView chargeMoneyNumber;// 充值金额
		TextView discount;// 折扣
		TextView saveMoney;// 节省
		TextView uubDischargeNumber;// 优U币抵扣
		TextView largessCount;// 赠送金额
		TextView actualCost;// 实际费用
		/** 优惠月份 **/
		TextView monthNumber;
		/** 卡片类型 **/
		TextView cardType;
		/** 月度充值金额  **/
		TextView monthlyChargeNumber;
	}
}
