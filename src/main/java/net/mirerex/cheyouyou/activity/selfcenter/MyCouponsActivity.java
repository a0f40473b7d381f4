/*
 * Shows the signed-in user's coupons in a paged list that supports pull-to-refresh and load-more,
 * and lets the user claim a coupon for a delivery address. getCoupons posts the stored token and a
 * page number, parses the reply, adjusts the page counter and publishes the page through
 * EventCenter. The handler registered in setPTR either replaces the list (refresh) or appends to
 * it (load-more), based on the shared mActionType field. After another screen returns an address
 * with result code 2, a confirm dialog leads to getCouponsOrder, which marks the coupon used and
 * stores the new balances.
 */
package net.mirerex.cheyouyou.activity.selfcenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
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
import net.mirerex.cheyouyou.activity.BaseActivity;
import net.mirerex.cheyouyou.adapter.MyCouponsAdapter;
import net.mirerex.cheyouyou.domain.AddressInfo;
import net.mirerex.cheyouyou.domain.CouponsInfo;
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

public class MyCouponsActivity extends BaseActivity {
    public static final int GET_ADDRESS_REQUEST_CODE = 1;
    private TextView mTitle;
    private ImageView mBack;
    private ListView mCouponsList;
    /**
     * Starts as the list handed to the adapter; each successful reply reassigns it to the freshly
     * parsed page, which is the object posted to the event handler.
     */
    private List<CouponsInfo> mCouponList;
    private MyCouponsAdapter mCouponsAdapter;
    private ImageButton mRetry;
    private LinearLayout mRequestInfo;
    private LinearLayout mNoRecord;
    /**
     * Refreshed from preferences on every getCoupons call and reused by getCouponsOrder, so
     * ordering depends on at least one list request having run first.
     */
    private String mToken;
    /**
     * Last page that actually returned items; load-more asks for this plus one.
     */
    private int currentPageNumber = 1;
    /**
     * Set from total_page in parseJson and compared with currentPageNumber to decide whether more
     * pages exist.
     */
    private int mTotalPage;
    private LoadMoreListViewContainer mLoadMoreContainer;
    /**
     * Written in the success callback before the list is posted, so the event handler can tell a
     * refresh from a load-more.
     */
    private int mActionType;
    private PtrClassicFrameLayout mPtrFrameLayout;
    /**
     * Both set in onActivityResult and read later by the dialog and the order request.
     */
    private CouponsInfo mCouponsInfo;
    private AddressInfo mAddressInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        setContentView(R.layout.activity_coupons);
        mTitle = (TextView) findViewById(R.id.title_text);
        mBack = (ImageView) findViewById(R.id.title_left_btn);
        mCouponsList = (ListView) findViewById(R.id.coupons_List);
        mTitle.setText("我的优惠券");
        mTitle.setTextColor(Color.BLACK);
        mBack.setImageResource(R.drawable.black_back_arrow_selector);
        mRequestInfo = (LinearLayout) findViewById(R.id.request_info);
        mNoRecord = (LinearLayout) findViewById(R.id.no_record);
        mRetry = (ImageButton) findViewById(R.id.retry);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mCouponList = new ArrayList<CouponsInfo>();
        mCouponsAdapter = new MyCouponsAdapter(MyCouponsActivity.this, mCouponList);
        setPTR();
    }

    // Action types: 1 = load more, 2 = pull to refresh
    private void setPTR() {
        mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
        mLoadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        mPtrFrameLayout.setResistance(2f);
        // The header must be pulled to 1.2 times its height before a refresh starts; with
        // pull-to-refresh off, it fires on release.
        mPtrFrameLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrameLayout.setDurationToClose(200);
        mPtrFrameLayout.setDurationToCloseHeader(1000);
        mPtrFrameLayout.setPullToRefresh(false);
        mPtrFrameLayout.setKeepHeaderWhenRefresh(true);
        mPtrFrameLayout.setLastUpdateTimeRelateObject(MyCouponsActivity.this);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling is allowed only while the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mCouponsList, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh always refetches page 1.
                getCoupons(1, 2);
            }
        });
        View headerMarginView = new View(this);
        // A 20dp blank header spaces the first coupon; it is added before setAdapter, which older
        // ListView versions require.
        headerMarginView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, LocalDisplay.dp2px(20)));
        mCouponsList.addHeaderView(headerMarginView);
        mCouponsList.setAdapter(mCouponsAdapter);
        // Same container as mLoadMoreContainer, fetched again as a final local so the inner
        // classes can use it.
        final LoadMoreListViewContainer loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultFooter();
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                getCoupons(currentPageNumber + 1, 1);
            }
        });
        // The handler overloads are picked by the type of the posted object: a coupon list or an
        // error event.
        EventCenter.bindContainerAndHandler(this, new SimpleEventHandler() {
            public void onEvent(List<CouponsInfo> list) {
                mPtrFrameLayout.refreshComplete();
                // Arguments are whether the page was empty and whether more pages remain;
                // currentPageNumber was already updated before posting, so with page 2 loaded and
                // mTotalPage 3 the footer still offers more.
                loadMoreListViewContainer.loadMoreFinish(list.size() == 0, currentPageNumber < mTotalPage);
                // On a refresh the adapter's old items are cleared so page 1 replaces rather than
                // duplicates them.
                if (mActionType == 2) {
                    loadMoreListViewContainer.removeFooterView();
                    mCouponsAdapter.getCouponsInfoList().clear();
                }
                mCouponsAdapter.updateData(list);
                mLoadMoreContainer.setVisibility(View.VISIBLE);
                // Shown again after the retry or an empty refresh hid them.
                mCouponsList.setVisibility(View.VISIBLE);
                mPtrFrameLayout.setVisibility(View.VISIBLE);
            }

            public void onEvent(ErrorMessageDataEvent msg) {
                // The failed request's action type travels in the event; type 2 closes the refresh
                // header, any other type shows the message in the load-more footer.
                if (msg.errType == 2) {
                    ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils.getResource().getString(R.string.ptr_fail));
                    mPtrFrameLayout.refreshComplete();
                } else {
                    loadMoreListViewContainer.loadMoreError(0, msg.errInfo);
                }
            }
        }).tryToRegisterIfNot();
        // Queued on the view's message loop so the first load starts after setup, through the same
        // refresh path as a manual pull.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(false);
            }
        }, 0);
    }

    private void getCoupons(int pageNum, final int actionType) {

        mToken = (String) SPUtils.get(UIUtils.getContext(), "token", "");
        // Page size is fixed at 10 and numbers are sent as strings.
        JSONObject myCouponsJson = JsonUtils.makeJson("token", mToken, "page_num", pageNum + "", "page_size", "10");
        HttpHelper.sendPost("myCoupons", myCouponsJson, new HttpHelper.SuccessCallBack() {
            @Override
            public void onSuccess(ResponseInfo<String> responseResult) {
                String result = responseResult.result;
                int headStatusCode = JsonUtils.getHeadStatusCode(result);
                // Only 200 counts as success; 417 opens a dedicated dialog and other codes toast
                // the server's message.
                if (headStatusCode == 200) {
                    // parseJson returns an empty list rather than null when parsing fails, so a
                    // broken reply falls into the empty branch.
                    mCouponList = parseJson(responseResult.result);
                    mActionType = actionType;
                    // The page counter moves only when a page actually returned items, so a failed
                    // load-more can be retried for the same page.
                    if (null != mCouponList && mCouponList.size() > 0) {
                        if (actionType == 1) {
                            currentPageNumber++;
                        } else {
                            // A refresh reply restarts counting at 1, since the list is about to
                            // be replaced.
                            currentPageNumber = 1;
                        }
                        EventCenter.getInstance().post(mCouponList);
                    } else {
                        // No event is posted for an empty page, so the handler does not run; an
                        // empty refresh swaps the list for the no-record view, and an empty
                        // load-more tells the footer no more pages exist.
                        if (actionType == 2) {
                            mPtrFrameLayout.setVisibility(View.GONE);
                            mNoRecord.setVisibility(View.VISIBLE);
                        } else if (actionType == 1) {
                            mLoadMoreContainer.loadMoreFinish(false, false);
                        }
                    }
                } else if (417 == headStatusCode) {
                    DialogUtils.showConfrimDialog(MyCouponsActivity.this);
                } else {
                    ToastUtils.showSafeTost(MyCouponsActivity.this, JsonUtils.getMsg(result));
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

                // Network failures go through EventCenter, carrying the action type so the handler
                // ends the right indicator.
                EventCenter.getInstance().post(new ErrorMessageDataEvent("网络错误", actionType));
            }
        });
    }

    protected ArrayList<CouponsInfo> parseJson(String result) {
        ArrayList<CouponsInfo> list = new ArrayList<CouponsInfo>();
        // The reply is decoded before reading fields; the status code above comes from the raw
        // result.
        JSONObject bodyJson = JsonUtils.deEncryptJson(result);
        try {
            // The array is read before total_page, so a reply without info leaves mTotalPage
            // unchanged.
            JSONArray couponArray = bodyJson.getJSONObject("body").getJSONArray("info");
            mTotalPage = Integer.parseInt(bodyJson.getJSONObject("body").getString("total_page"));
            // Any missing key throws JSONException; the catch keeps the items already added, so if
            // the third entry lacks a field the list holds the first two.
            for (int i = 0; i < couponArray.length(); i++) {
                JSONObject infoJson = couponArray.getJSONObject(i);
                CouponsInfo info = new CouponsInfo();
                info.setCouponsId(infoJson.getString("C_ID"));
                info.setGoodsId(infoJson.getString("G_ID"));
                info.setStartTime(infoJson.getString("C_START_TIME"));
                info.setEndTime(infoJson.getString("C_END_TIME"));
                info.setNumber(infoJson.getString("C_NUMBER"));
                // The used flag is kept as the raw string; getCouponsOrder later sets it to "1".
                info.setUsed(infoJson.getString("U_STATUS"));
                info.setCouponsName(infoJson.getString("G_NAME"));
                info.setUub(infoJson.getString("UUB"));
                info.setCouponsContent(infoJson.getString("C_CONTENT"));
                info.setCouponsTitle(infoJson.getString("D_NAME"));
                info.setCouponsType(infoJson.getString("TYPE"));
                info.setGasolineCouponsMoney(infoJson.getString("MONEY"));
                info.setGasolineCouponsPrice(infoJson.getString("PRICE"));
                list.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Hides the status views and list, then reloads the current page as a refresh; the event
     * handler makes the list visible again when data arrives.
     */
    public void regetData(View view) {
        mRequestInfo.setVisibility(View.GONE);
        mNoRecord.setVisibility(View.GONE);
        mCouponsList.setVisibility(View.GONE);
        getCoupons(currentPageNumber, 2);
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked; any result code 2 carrying data starts the claim flow.
        if (data != null && 2 == resultCode) {
            // The coupon to claim is whichever one the adapter currently reports.
            mCouponsInfo = mCouponsAdapter.getCouponsInfo();
            mAddressInfo = (AddressInfo) data.getSerializableExtra("address_info");
            showConfirmDialog();
        }
    }

    private void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = View.inflate(this, R.layout.coupons_remind_dialog, null);
        TextView hint = (TextView) v.findViewById(R.id.hint);
        TextView name = (TextView) v.findViewById(R.id.name);
        TextView phone = (TextView) v.findViewById(R.id.phone);
        TextView address = (TextView) v.findViewById(R.id.address);
        hint.setText(UIUtils.getString(R.string.coupon_hint));
        name.setText(mAddressInfo.getUsername());
        phone.setText(mAddressInfo.getPhonenumber());
        address.setText(mAddressInfo.getAdressdetail());
        // Confirming shows a progress dialog and sends the order; cancelling just closes the
        // dialog.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogUtils.showProcessDialog(MyCouponsActivity.this, "领取中...");
                getCouponsOrder();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.setView(v);
        builder.create().show();
    }

    private void getCouponsOrder() {
        // Uses the token saved by the last getCoupons call together with the chosen coupon's id
        // and uub value and the address id.
        JSONObject myCouponsJson = JsonUtils.makeJson("token", mToken, "cId", mCouponsInfo.getCouponsId(), "addressId", mAddressInfo.getId(), "uub", mCouponsInfo.getUub());
        HttpHelper.sendPost("couponsOrders", myCouponsJson, new HttpHelper.SuccessCallBack() {
            @Override
            public void onSuccess(ResponseInfo<String> responseResult) {
                // Both callbacks dismiss the progress dialog first so it never stays on screen.
                DialogUtils.dismissProcessDialog();
                String result = responseResult.result;
                int headStatusCode = JsonUtils.getHeadStatusCode(result);
                if (headStatusCode == 200) {
                    ToastUtils.showSafeTost(UIUtils.getContext(), "领取成功");
                    try {
                        // Both values are read before anything is stored, so if COUPANS is missing
                        // nothing is written and the coupon stays unmarked.
                        String newUCoinCount = JsonUtils.deEncryptJson(responseResult.result).getJSONObject("body").getString("UUB");
                        String newUCouponsCount = JsonUtils.deEncryptJson(responseResult.result).getJSONObject("body").getString("COUPANS");
                        SPUtils.put(UIUtils.getContext(), "uub", newUCoinCount);
                        SPUtils.put(UIUtils.getContext(), "coupans", newUCouponsCount);
                        // The in-memory coupon is marked used and the adapter is told to redraw,
                        // without refetching the list.
                        mCouponsInfo.setUsed("1");
                        mCouponsAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (417 == headStatusCode) {
                    DialogUtils.showConfrimDialog(MyCouponsActivity.this);
                } else {
                    ToastUtils.showSafeTost(MyCouponsActivity.this, JsonUtils.getMsg(result));
                }

            }
        }, new HttpHelper.FailureCallBack() {
            @Override
            public void onFailure(HttpException e, String msg) {
                DialogUtils.dismissProcessDialog();
                // A network failure leaves the coupon unchanged, so the user can confirm again.
                ToastUtils.showSafeTost(UIUtils.getContext(), "领取失败,请重试");
            }
        });
    }

}
