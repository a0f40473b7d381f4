/*
 * Shows the user's gasoline account: a paged list of consumption records with totals above it and,
 * for a tapped record, a dialog of its monthly installments. Pull-to-refresh and load-more both
 * call getOilRecrdList with a page number and an action type (2 for refresh, 1 for load-more). A
 * good reply is parsed, its totals are written to the summary views, and the record list is posted
 * through EventCenter to the handler bound in setPTR, which resets the pull and footer state and
 * feeds the adapter. currentPageNumber, mTotalPage and mActionType are shared between the request
 * callback and that handler. Tapping a record requests accountInfo and, on success, opens the
 * installment dialog filled from fields that parseAccountJson sets.
 */
package net.mirerex.cheyouyou.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import net.mirerex.cheyouyou.adapter.InstallmentAccountAdapter;
import net.mirerex.cheyouyou.adapter.OilRecordAdapter;
import net.mirerex.cheyouyou.domain.ErrorMessageDataEvent;
import net.mirerex.cheyouyou.domain.InstallmentAccountInfo;
import net.mirerex.cheyouyou.domain.OilAccountInfo;
import net.mirerex.cheyouyou.event.EventCenter;
import net.mirerex.cheyouyou.event.SimpleEventHandler;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;
import net.mirerex.cheyouyou.view.MyDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 油卡账户，显示消费记录
 */
public class GasolineAccountActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private TextView mTitle;
    private ImageView mBack;
    private List<OilAccountInfo> mOilRecordInfoList;
    private OilRecordAdapter mOilRecordAdapter;
    private String mToken;
    private String mCumulativeMoney;
    private ListView mOilRecrdList;
    private PtrClassicFrameLayout mPtrFrameLayout;
    private LoadMoreListViewContainer mLoadMoreContainer;
    /**
     * Page count from the last parsed reply's total_page; the event handler compares
     * currentPageNumber with it to decide whether the footer offers more.
     */
    private int mTotalPage;
    /**
     * Action type of the last successful page reply; the event handler reads it to decide whether
     * to clear the list first (2) or append (1).
     */
    private int mActionType;
    /**
     * Last page shown: reset to 1 by a non-empty refresh and raised by one on each non-empty
     * load-more; load-more asks for this value plus one.
     */
    private int currentPageNumber = 1;
    private LinearLayout mNoRecord;
    private TextView mSavedMoney;
    private TextView mSurplusMoney;
    private TextView mTotalMoney;
    /**
     * Together with mTotalSave and mCumulativeMoney, set by parseJson from yu_money, total_save
     * and lj_money, and shown only when a page has records.
     */
    private String mRemainingAmount;
    private String mTotalSave;
    /**
     * Installment dialog; each successful account request builds a new one and rebinds the view
     * fields below to it.
     */
    private Dialog dialog;
    private ListView mAccountList;
    /**
     * mDay through mOilNum are filled by parseAccountJson and written to the dialog by setData.
     */
    private String mDay;
    private String mArrived;
    private String mUnArrived;
    private TextView mAccountDay;
    private TextView mArrivedCount;
    private TextView mUnArrivedCount;
    private TextView mCompanyName;
    private TextView mOilCarNum;
    private String mOilCompayType;
    private String mOilNum;
    private List<InstallmentAccountInfo> mListInfos;
    private InstallmentAccountAdapter adapter;
    /**
     * Account panel inside the dialog; setData makes it taller when there are more than five
     * installments.
     */
    private RelativeLayout mDialog;
    private TextView mSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gasoline_account);
        // Also binds the summary and no-record views that the request callback writes to.
        initTitle();
        initOilRecrodList();
    }

    private void initTitle() {
        mTitle = (TextView) findViewById(R.id.title_text);
        mTitle.setText("汽油账户");
        mTitle.setTextColor(Color.BLACK);
        mBack = (ImageView) findViewById(R.id.title_left_btn);
        mNoRecord = (LinearLayout) findViewById(R.id.no_record);
        mSavedMoney = (TextView) findViewById(R.id.saved_money);
        mSurplusMoney = (TextView) findViewById(R.id.surplus_money);
        mTotalMoney = (TextView) findViewById(R.id.total_money);
        mBack.setImageResource(R.drawable.black_back_arrow_selector);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initOilRecrodList() {
        mOilRecrdList = (ListView) findViewById(R.id.oil_record_list);
        mOilRecordInfoList = new ArrayList<>();
        mOilRecrdList.setOnItemClickListener(this);
        // Created here but attached in setPTR, after the blank header is added.
        mOilRecordAdapter = new OilRecordAdapter(this, mOilRecordInfoList);
        setPTR();
    }

    private void setPTR() {
        mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
        mLoadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        // Resistance 2 makes the header move at half the finger's distance; a refresh fires once
        // it is pulled 1.2 times the header height, on release because pull-to-refresh is off, and
        // the header stays shown until refreshComplete.
        mPtrFrameLayout.setResistance(2);
        mPtrFrameLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        // Closing animation durations in milliseconds.
        mPtrFrameLayout.setDurationToClose(200);
        mPtrFrameLayout.setDurationToCloseHeader(1000);
        mPtrFrameLayout.setPullToRefresh(false);
        mPtrFrameLayout.setKeepHeaderWhenRefresh(true);
        mPtrFrameLayout.setLastUpdateTimeRelateObject(this);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Tests the record list rather than the passed content view, so a pull can only
                // start when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mOilRecrdList, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh always asks for page 1 with action type 2.
                getOilRecrdList(1, 2);
            }
        });
        // A blank header 20 dp tall (10 * 2) spaces the first row; it takes list position 0, which
        // onItemClick skips.
        View headerMarginView = new View(this);
        headerMarginView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, LocalDisplay.dp2px(10 * 2)));
        mOilRecrdList.addHeaderView(headerMarginView);
        // Attached after the header is added, which older Android versions require.
        mOilRecrdList.setAdapter(mOilRecordAdapter);
        // The same view as mLoadMoreContainer, held in a final local so the anonymous handlers
        // below can use it.
        final LoadMoreListViewContainer loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        // 设置默认加载更多的样式
        loadMoreListViewContainer.useDefaultFooter();
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Asks for the page after the last one shown, with action type 1;
                // currentPageNumber only advances when that page arrives with records.
                getOilRecrdList(currentPageNumber + 1, 1);
            }
        });
        // Events are routed by parameter type: a posted record list reaches the first onEvent, an
        // ErrorMessageDataEvent the second.
        EventCenter.bindContainerAndHandler(this, new SimpleEventHandler() {
            public void onEvent(List<OilAccountInfo> moreData) {
                mPtrFrameLayout.refreshComplete();
                // Empty flag, then has-more flag. The request callback has already advanced
                // currentPageNumber, so with total_page 3 the footer still offers more after page
                // 2 (2 < 3) and stops after page 3 (3 < 3 is false).
                loadMoreListViewContainer.loadMoreFinish(moreData.size() == 0, currentPageNumber < mTotalPage);
                // On a refresh the old rows and the footer are dropped before the new page is
                // added, so the list restarts at page 1.
                if (mActionType == 2) {
                    loadMoreListViewContainer.removeFooterView();
                    mOilRecordAdapter.getOilRecordInfoList().clear();
                }
                mOilRecordAdapter.updateData(moreData);
                // Reveals the container; the request callback only hides the pull frame, and only
                // on an empty first page.
                mLoadMoreContainer.setVisibility(View.VISIBLE);
            }

            public void onEvent(ErrorMessageDataEvent msg) {
                // errType 2 marks a failed refresh, which ends the pull and shows a toast; any
                // other type puts the message in the load-more footer.
                if (msg.errType == 2) {
                    ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils.getResource().getString(R.string.ptr_fail));
                    mPtrFrameLayout.refreshComplete();
                } else {
                    loadMoreListViewContainer.loadMoreError(0, msg.errInfo);
                }
            }
        }).tryToRegisterIfNot();

        // first auto load data
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                //不显示头部加载
                mPtrFrameLayout.autoRefresh(false);
            }
        }, 0);

    }

    private void getOilRecrdList(int pageNum, final int actionType) {
        // The token is read again for each request, falling back to an empty string.
        mToken = (String) SPUtils.get(UIUtils.getContext(), "token", "");
        // Pages hold 10 records; the numbers are sent as strings.
        JSONObject requestJsonBody = JsonUtils.makeJson("token", mToken, "page_num", pageNum + "", "page_size"
                , "10");
        HttpHelper.sendPost("petrolInfo", requestJsonBody, new HttpHelper.SuccessCallBack() {
            @Override
            public void onSuccess(ResponseInfo<String> responseResult) {
                String result = responseResult.result;
                int headStatusCode = JsonUtils.getHeadStatusCode(result);
                // A refresh ends with its reply; a refused load-more ends with its message in the
                // footer, which retries on a tap.
                if (actionType == 2) {
                    mPtrFrameLayout.refreshComplete();
                } else if (200 != headStatusCode) {
                    mLoadMoreContainer.loadMoreError(0, JsonUtils.getMsg(result));
                }
                if (200 == headStatusCode) {
                    // Reassigned to each parsed page, so afterwards this field holds only the
                    // latest page; parseJson also updates mTotalPage and the three totals.
                    mOilRecordInfoList = parseJson(responseResult.result);
                    // Recorded before the post below so the event handler knows whether this page
                    // replaces or extends the list.
                    mActionType = actionType;
                    if (mOilRecordInfoList != null && mOilRecordInfoList.size() > 0) {
                        //还有数据
                        if (actionType == 1) {//加载更多
                            currentPageNumber++;
                        } else {
                            currentPageNumber = 1;
                        }
                        // The totals are written only for a page with records; the post below
                        // hands the page to the handler in setPTR, which updates the adapter.
                        mSavedMoney.setText(mTotalSave);
                        mSurplusMoney.setText(mRemainingAmount + "元");
                        mTotalMoney.setText(mCumulativeMoney + "元");
                        EventCenter.getInstance().post(mOilRecordInfoList);
                    } else {
                        // An empty first page hides the whole list and shows the no-record view.
                        // An empty load-more page ends loading: nothing more to load.
                        if (actionType == 2) {
                            mPtrFrameLayout.setVisibility(View.GONE);
                            mNoRecord.setVisibility(View.VISIBLE);
                        } else if (actionType == 1) {//加载更多，最后一页
                            mLoadMoreContainer.loadMoreFinish(false, false);
                        }
                    }
                } else if (417 == headStatusCode) {
                    // A 417 status from either request opens the confirm dialog from DialogUtils
                    // instead of showing a toast.
                    DialogUtils.showConfrimDialog(GasolineAccountActivity.this);
                } else {
                    ToastUtils.showSafeTost(GasolineAccountActivity.this, JsonUtils.getMsg(result));
                }
            }
        }, new HttpHelper.FailureCallBack() {
            @Override
            public void onFailure(HttpException e, String msg) {
                // A network failure of either action goes to the event handler with actionType
                // attached, so the handler can end a refresh or mark the footer as failed.
                EventCenter.getInstance().post(new ErrorMessageDataEvent("网络错误", actionType));
            }
        });
    }

    /**
     * Reads the reply decoded by JsonUtils.deEncryptJson and returns its records in order, storing
     * total_page and the three totals in fields along the way. A JSONException stops parsing and
     * returns the records read before it, or an empty list if the body fields fail; the caller
     * treats an empty list as no records.
     */
    private List<OilAccountInfo> parseJson(String result) {
        List<OilAccountInfo> list = new ArrayList<>();
        JSONObject bodyJson = JsonUtils.deEncryptJson(result);
        JSONArray oilAccountInfo = null;
        try {
            oilAccountInfo = bodyJson.getJSONObject("body").getJSONArray("list");
            mTotalPage = Integer.parseInt(bodyJson.getJSONObject("body").getString("total_page"));
            mTotalSave = bodyJson.getJSONObject("body").getString("total_save");
            mRemainingAmount = bodyJson.getJSONObject("body").getString("yu_money");
            mCumulativeMoney = bodyJson.getJSONObject("body").getString("lj_money");
            for (int i = 0; i < oilAccountInfo.length(); i++) {
                JSONObject infoJson = oilAccountInfo.getJSONObject(i);
                OilAccountInfo info = new OilAccountInfo();
                info.setORDER_SN(infoJson.getString("ORDER_SN"));
                info.setPRICE(infoJson.getString("PRICE"));
                info.setR_MONTH(infoJson.getString("R_MONTH"));
                info.setUSENUM(infoJson.getString("USENUM"));
                info.setMONTHLY(infoJson.getString("MONTHLY"));
                info.setPAY_TIME(infoJson.getString("PAY_TIME"));
                info.setID(infoJson.getString("ID"));
                info.setOIL_CARD_ID(infoJson.getString("OIL_CARD_ID"));
                String type = infoJson.getString("COST_TYPE");
                info.setCOST_TYPE(type);
                // Rows with COST_TYPE "1" carry an oil type and card number; every other type
                // carries a bank name and number instead.
                if ("1".equals(type)) {
                    info.setOIL_TYPE(infoJson.getString("OIL_TYPE"));
                    info.setO_NUM(infoJson.getString("O_NUM"));
                } else {
                    info.setBANK_NAME(infoJson.getString("BANK_NAME"));
                    info.setBANK_NUM(infoJson.getString("BANK_NUM"));
                }
                list.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition counts the header view, so position 0 is the blank header, which has
        // no data and gives null.
        OilAccountInfo info = (OilAccountInfo) mOilRecrdList.getItemAtPosition(position);
        // 头部留白视图没有数据
        if (info == null) {
            return;
        }
        String orderId = info.getID();
        String type = info.getCOST_TYPE();
        String carId = info.getOIL_CARD_ID();
        // Both callbacks of requestService dismiss this progress dialog.
        DialogUtils.showProcessDialog(GasolineAccountActivity.this, "加载中……");
        requestService(carId, type, orderId);
    }

    private void showDialogInstallmentCount() {
        // Builds a fresh dialog on every call, shows it, then looks up its views, so the fields
        // below point into the dialog now on screen.
        dialog = new MyDialog(this, R.style.dialog);
        dialog.getWindow().setContentView(R.layout.installment_count_dailog);
        dialog.show();
        mAccountList = (ListView) dialog.findViewById(R.id.account_list);
        mAccountDay = (TextView) dialog.findViewById(R.id.account_date);
        mArrivedCount = (TextView) dialog.findViewById(R.id.had_to_account);
        mUnArrivedCount = (TextView) dialog.findViewById(R.id.unArrived_count);
        mCompanyName = (TextView) dialog.findViewById(R.id.company_name);
        mOilCarNum = (TextView) dialog.findViewById(R.id.oil_car_number);
        mDialog = (RelativeLayout) dialog.findViewById(R.id.account_info);
        mSubmit = (TextView) dialog.findViewById(R.id.confirm_btn);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


    }

    private void requestService(String carId, String cost_type, String order_id) {
        mToken = (String) SPUtils.get(UIUtils.getContext(), "token", "");
        // Identifies the tapped record by its ID, oil card ID and cost type.
        JSONObject json = JsonUtils.makeJson("token", mToken, "orderId", order_id, "carId", carId, "costType", cost_type);
        HttpHelper.sendPost("accountInfo", json, new HttpHelper.SuccessCallBack() {
            @Override
            public void onSuccess(ResponseInfo<String> responseResult) {
                DialogUtils.dismissProcessDialog();
                if (200 == JsonUtils.getHeadStatusCode(responseResult.result)) {
                    // Runs first because it fills mDay, mArrived and the other fields that setData
                    // shows; showDialogInstallmentCount must also run before setData so there are
                    // views to write to.
                    mListInfos = parseAccountJson(responseResult.result);
                    showDialogInstallmentCount();
                    setData(mListInfos.size());
                    // The adapter is set only for a non-empty list; with no installments, the
                    // dialog shows only its summary.
                    if (mListInfos != null && mListInfos.size() > 0) {
                        adapter = new InstallmentAccountAdapter(GasolineAccountActivity.this, mListInfos);
                        mAccountList.setAdapter(adapter);
                    }
                } else if (417 == JsonUtils.getHeadStatusCode(responseResult.result)) {
                    DialogUtils.showConfrimDialog(GasolineAccountActivity.this);
                } else {
                    ToastUtils.showSafeTost(UIUtils.getContext(), JsonUtils.getMsg(responseResult.result));
                }
            }
        }, new HttpHelper.FailureCallBack() {
            @Override
            public void onFailure(HttpException e, String msg) {
                DialogUtils.dismissProcessDialog();
                ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils.getString(R.string.net_problem));
            }
        });
    }

    private void setData(int size) {
        // DAY is placed inside a sentence, and the card number is shown as four asterisks followed
        // by O_NUM as sent.
        mAccountDay.setText("到账日为每月" + mDay + "日");
        mArrivedCount.setText(mArrived);
        mUnArrivedCount.setText(mUnArrived);
        mCompanyName.setText(mOilCompayType);
        mOilCarNum.setText("****" + mOilNum);
        // More than five installments sets the panel's height to 1500 pixels, a raw value rather
        // than dp; six entries, for example, get that fixed height. The cast expects the panel's
        // layout params to be FrameLayout params.
        if (size > 5) {
            FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) mDialog.getLayoutParams();
            linearParams.height = 1500;
            mDialog.setLayoutParams(linearParams);
        }
    }

    /**
     * Parses the decoded accountInfo reply. DAY, SURPLUS (the unarrived count), USENUM (the
     * arrived count), O_NUM and OIL_TYPE go to fields, and each list entry becomes an installment
     * with MONTH and MONTHLY. A JSONException stops parsing and returns what was read so far.
     */
    private List<InstallmentAccountInfo> parseAccountJson(String result) {
        List<InstallmentAccountInfo> listInfo = new ArrayList<>();
        JSONObject bodyJson = JsonUtils.deEncryptJson(result);
        JSONArray accountInfo = null;
        try {
            accountInfo = bodyJson.getJSONObject("body").getJSONArray("list");
            mDay = bodyJson.getJSONObject("body").getString("DAY");
            mUnArrived = bodyJson.getJSONObject("body").getString("SURPLUS");
            mArrived = bodyJson.getJSONObject("body").getString("USENUM");
            mOilNum = bodyJson.getJSONObject("body").getString("O_NUM");
            mOilCompayType = bodyJson.getJSONObject("body").getString("OIL_TYPE");
            for (int i = 0; i < accountInfo.length(); i++) {
                JSONObject infoJson = accountInfo.getJSONObject(i);
                InstallmentAccountInfo info = new InstallmentAccountInfo();
                info.setDate(infoJson.getString("MONTH"));
                info.setMoney(infoJson.getString("MONTHLY"));
                listInfo.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return listInfo;
    }
}
