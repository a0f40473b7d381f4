/*
 * Shows recommended engine oil products for the user's car in a pull-to-refresh, load-more list.
 * initView reads the cached car details. If they are complete it fills the car header and calls
 * setPTR, which wires both gestures to getOilGoods and starts a refresh; otherwise the list stays
 * hidden until selectCarType opens the car picker and onActivityResult returns a car. getOilGoods
 * posts to "buyoil", stores the page's lists and totals in fields and sets mActionType, then posts
 * a MachineListBean through EventCenter; the handler bound in setPTR reads those fields and
 * updates the adapter. Tapping a product opens a dialog whose WebView shows that product's image.
 */
package net.mirerex.cheyouyou.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.umeng.analytics.MobclickAgent;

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
import net.mirerex.cheyouyou.adapter.SelectedMachineOilDetailAdapter;
import net.mirerex.cheyouyou.domain.BrandGoodsModel;
import net.mirerex.cheyouyou.domain.ErrorMessageDataEvent;
import net.mirerex.cheyouyou.domain.MachineListBean;
import net.mirerex.cheyouyou.domain.PaiLiangInfo;
import net.mirerex.cheyouyou.event.EventCenter;
import net.mirerex.cheyouyou.event.SimpleEventHandler;
import net.mirerex.cheyouyou.utils.BitmapHelper;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.GsonUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;
import net.mirerex.cheyouyou.view.TransDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐机油页面
 */
public class RecommendMachineOilActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ImageView mBack;
    private TextView mTitleText;
    private ImageView mIconImport;
    private ImageView mCarIcon;
    private TextView mCarTypeName;
    private LinearLayout mOilVolume;
    private ListView mRecommentList;
    private SelectedMachineOilDetailAdapter mMachineOilDetailAdapter;
    private Intent mIntent;
    private LinearLayout mRequestInfo;

    /**
     * Sent as "car_type" in every buyoil request; initView loads it from the cache and
     * onActivityResult replaces it.
     */
    private String mCarTypeId;
    private String mCarType;
    private PaiLiangInfo mPaiLiangInfo;
    private TextView mPaiLiangText;
    private String mCarBrandname;
    private String mCarBrandLogoUrl;

    private TextView mOilVolumeText;

    // 当前要加载第多少页
    private int currentPageNumber = 1;

    // 刷新类型
    private int mActionType;

    // 总共有多少页
    private int mTotalPage = 1;

    // 是否是第一次设置车辆类型
    private boolean isFirstSetCarType = false;
    /**
     * Each successful getOilGoods reply replaces these two lists with that page's lists, and the
     * event handler passes them to the adapter's updateData. The adapter was built from the first,
     * empty instances.
     */
    private List<BrandGoodsModel.BrandGoodsInfo> mRecommentGoodsInfoList;
    private List<BrandGoodsModel.BrandGoodsInfo> mMoreRecommentGoodsInfoList;
    private PtrClassicFrameLayout mPtrFrameLayout;
    private LoadMoreListViewContainer mLoadMoreContainer;
    /**
     * Points to the same container as mLoadMoreContainer but is set only in setPTR, so null here
     * means setPTR has not run yet; selectCarType and onActivityResult rely on that.
     */
    private LoadMoreListViewContainer loadMoreListViewContainer;
    /**
     * Car description built from the cached names in initView or from the picker result in
     * onActivityResult.
     */
    private String carTypeInfo = null;
    private ImageButton mRetry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        setContentView(R.layout.activity_recommned_machine_oil);
        mTitleText = (TextView) findViewById(R.id.title_text);
        mTitleText.setText("购买机油");
        mTitleText.setTextColor(Color.BLACK);
        mBack = (ImageView) findViewById(R.id.title_left_btn);
        mBack.setImageResource(R.drawable.black_back_arrow_selector);
        mIconImport = (ImageView) findViewById(R.id.icon_import);
        mCarIcon = (ImageView) findViewById(R.id.icon_car);
        mCarTypeName = (TextView) findViewById(R.id.car_type);
        mOilVolume = (LinearLayout) findViewById(R.id.oil_volume);
        mRecommentList = (ListView) findViewById(R.id.recomment_list);
        mRequestInfo = (LinearLayout) findViewById(R.id.request_info);
        mPaiLiangText = (TextView) findViewById(R.id.pai_liang);
        mOilVolumeText = (TextView) findViewById(R.id.oil_volume_text);
        mRetry = (ImageButton) findViewById(R.id.retry);

        // An empty id here makes getOilGoods send nothing, until a car is picked in
        // onActivityResult.
        mCarTypeId = (String) SPUtils.get(RecommendMachineOilActivity.this, "car_model_id", "");

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRecommentGoodsInfoList = new ArrayList<>();
        mMoreRecommentGoodsInfoList = new ArrayList<>();
        // The adapter exists from the start, but it is only attached to the list in setPTR.
        mMachineOilDetailAdapter = new SelectedMachineOilDetailAdapter(this, mRecommentGoodsInfoList, mMoreRecommentGoodsInfoList);

        // 从缓存中得到车型信息
        String carBrandName = (String) SPUtils.get(RecommendMachineOilActivity.this, "car_brand", "");
        String carModeName = (String) SPUtils.get(RecommendMachineOilActivity.this, "car_model", "");
        String carPaiLiang = (String) SPUtils.get(RecommendMachineOilActivity.this, "car_pailiang", "");
        String carYear = (String) SPUtils.get(RecommendMachineOilActivity.this, "car_year", "");
        String carBrandLogoUrl = (String) SPUtils.get(RecommendMachineOilActivity.this, "car_brand_logo_url", "");
        String chanDi = (String) SPUtils.get(RecommendMachineOilActivity.this, "car_chan_di", "");


        // All six cached values must be non-empty. If any one is missing, for example an empty
        // logo URL, the volume row and the list are hidden until a car is picked. With brand "X",
        // model "Y" and year "2016", the header reads "X-Y-2016款".
        if (!TextUtils.isEmpty(carBrandName) && !TextUtils.isEmpty(carModeName) && !TextUtils.isEmpty(carPaiLiang)
                && !TextUtils.isEmpty(carYear) && !TextUtils.isEmpty(carBrandLogoUrl) && !TextUtils.isEmpty(chanDi)) {

            carTypeInfo = carBrandName + "-" + carModeName + "-" + carYear + "款";
            mPaiLiangText.setText(carPaiLiang);
            // Shows the volume cached from the last successful buyoil reply, with the unit
            // appended.
            mOilVolumeText.setText((String) SPUtils.get(RecommendMachineOilActivity.this, "oil_volume", "") + "L");

            mCarTypeName.setText(carTypeInfo);
            mCarIcon.setBackgroundResource(R.drawable.round_white);
            BitmapHelper.getBitmapUtils().display(mCarIcon, carBrandLogoUrl);
            // Only the value "2" shows the import icon; any other value hides it.
            if ("2".equals(chanDi)) {
                mIconImport.setVisibility(View.VISIBLE);
            } else {
                mIconImport.setVisibility(View.GONE);
            }
            mOilVolume.setVisibility(View.VISIBLE);
            setPTR();
        } else {
            mOilVolume.setVisibility(View.GONE);
            // The frame is looked up here as well, so onActivityResult can make it visible even
            // when setPTR has not run yet.
            mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
            mPtrFrameLayout.setVisibility(View.GONE);
        }

    }

    /**
     * 设置PTR
     */
    private void setPTR() {
        mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
        mPtrFrameLayout.setVisibility(View.VISIBLE);
        mLoadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);

        // 阻力系数
        mPtrFrameLayout.setResistance(2f);
        // A pull must reach 1.2 times the header height before a refresh is triggered.
        mPtrFrameLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        // 回弹到刷新的持续时间
        mPtrFrameLayout.setDurationToClose(200);
        // 刷新完成后头部关闭的持续时间
        mPtrFrameLayout.setDurationToCloseHeader(1000);
        // With false, the refresh starts when the finger is released, not while it is still
        // pulling.
        mPtrFrameLayout.setPullToRefresh(false);
        // 刷新时保持头部显示
        mPtrFrameLayout.setKeepHeaderWhenRefresh(true);
        // 设置上次更新时间
        mPtrFrameLayout.setLastUpdateTimeRelateObject(this);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mRecommentList, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull always reloads page 1 as action type 2, which the event handler treats as
                // a replacement of the rows.
                getOilGoods(1, 2);
            }
        });

        // 头部空白填充
        View headerMarginView = new View(this);
        headerMarginView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, LocalDisplay.dp2px(20)));
        // The spacer header is added before setAdapter. It shifts every list position by one,
        // which onItemClick subtracts back.
        mRecommentList.addHeaderView(headerMarginView);
        mRecommentList.setAdapter(mMachineOilDetailAdapter);
        mRecommentList.setOnItemClickListener(this);
        loadMoreListViewContainer = mLoadMoreContainer;
        loadMoreListViewContainer.useDefaultFooter();
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {

            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Asks for the page after currentPageNumber. The counter itself only moves in
                // getOilGoods, and only when the reply holds goods.
                getOilGoods(currentPageNumber + 1, 1);
            }
        });

        // 订阅机油列表加载完成的事件
        EventCenter.bindContainerAndHandler(this, new SimpleEventHandler() {
            public void onEvent(MachineListBean machineList) {
                List<BrandGoodsModel.BrandGoodsInfo> recomment = machineList.mRecommentGoodsInfoList;
                List<BrandGoodsModel.BrandGoodsInfo> more = machineList.mMoreRecommentGoodsInfoList;
                mPtrFrameLayout.refreshComplete();
                // The first argument says whether the page was empty; the second says whether more
                // pages remain. After page 2 of 3, 2 < 3 keeps load-more active; after page 3 it
                // reports no more.
                loadMoreListViewContainer.loadMoreFinish((recomment.size() + more.size()) == 0, currentPageNumber < mTotalPage);
                // mActionType is set in getOilGoods before the event is posted. On a refresh, the
                // adapter lists are cleared first, so page 1 replaces the old rows instead of
                // being appended.
                if (mActionType == 2) {
                    loadMoreListViewContainer.removeFooterView();
                    mMachineOilDetailAdapter.getAllGoodsInfoList().clear();
                    mMachineOilDetailAdapter.getRecommentGoodsInfoList().clear();
                    mMachineOilDetailAdapter.getMoreRecommentGoodsInfoList().clear();

                }
                // Receives the fields getOilGoods just set, so only the newest page is passed in
                // each time.
                mMachineOilDetailAdapter.updateData(mRecommentGoodsInfoList, mMoreRecommentGoodsInfoList);
                mLoadMoreContainer.setVisibility(View.VISIBLE);

            }

            public void onEvent(ErrorMessageDataEvent msg) {
                // errType carries the actionType given to getOilGoods, so 2 means a failed pull
                // and anything else a failed load more.
                if (msg.errType == 2) {
                    // 下拉失败
                    ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils.getResource().getString(R.string.ptr_fail));
                    mPtrFrameLayout.refreshComplete();
                } else {
                    // 上拉失败
                    loadMoreListViewContainer.loadMoreError(0, msg.errInfo);
                }
            }

        }).tryToRegisterIfNot();
        // 自动刷新
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(false);
            }
        }, 0);
    }

    /**
     * 请求网络数据
     *
     * @param pageNum    要加载的页码
     * @param actionType 1 加载更多，2 刷新
     */
    private void getOilGoods(final int pageNum, final int actionType) {
        if (!TextUtils.isEmpty(mCarTypeId)) {
            // Every request asks for 10 items; all values are sent as strings.
            JSONObject requestJsonBody = JsonUtils.makeJson("car_type", mCarTypeId, "page_num", pageNum + "", "page_size", "10");
            HttpHelper.sendPost("buyoil", requestJsonBody, new HttpHelper.SuccessCallBack() {
                @Override
                public void onSuccess(ResponseInfo<String> responseResult) {
                    String result = responseResult.result;
                    //拿到的结果
                    int headStatusCode = JsonUtils.getHeadStatusCode(result);

                    if (headStatusCode == 200) {
                        //得到业务数据
                        try {
                            // body.count is the oil volume; it is shown and cached for initView. A
                            // JSONException here skips only the volume, and the goods are still
                            // parsed below.
                            String oilVolume = JsonUtils.deEncryptJson(result).getJSONObject("body").getString("count");
                            mOilVolumeText.setText(oilVolume + "L");
                            SPUtils.put(UIUtils.getContext(), "oil_volume", oilVolume);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        BrandGoodsModel brandGoodsModel = parseJson(JsonUtils.deEncryptJson(responseResult.result));
                        // A body that maps to nothing counts as an empty page (checked below).
                        if (brandGoodsModel != null) {
                            mRecommentGoodsInfoList = brandGoodsModel.body.goodsinfo;
                            mMoreRecommentGoodsInfoList = brandGoodsModel.body.goodsall.list;
                            // mTotalPage decides in the event handler whether load-more stays
                            // active.
                            mTotalPage = Integer.parseInt(brandGoodsModel.body.goodsall.total_page);
                        }
                        mActionType = actionType;

                        // The event is posted only when at least one of the two lists has an item,
                        // so the counter and the adapter change only for non-empty pages.
                        if (brandGoodsModel != null && ((mRecommentGoodsInfoList.size() > 0) || (mMoreRecommentGoodsInfoList.size() > 0))) {

                            // 加载更多时页码加一，刷新时回到第一页
                            if (actionType == 1) {
                                currentPageNumber++;
                            } else {
                                currentPageNumber = 1;
                            }
                            EventCenter.getInstance().post(new MachineListBean(mRecommentGoodsInfoList, mMoreRecommentGoodsInfoList));
                        } else {
                            // An empty refresh hides the whole list frame. An empty load more ends
                            // paging without an error.
                            if (actionType == 2) {
                                // 刷新没有数据
                                mPtrFrameLayout.setVisibility(View.GONE);
                            } else if (actionType == 1) {
                                // 上拉没有数据
                                loadMoreListViewContainer.loadMoreFinish(false, false);
                            }
                        }
                    } else if (417 == headStatusCode) {
                        // 登陆过期
                        DialogUtils.showConfrimDialog(RecommendMachineOilActivity.this);
                    } else {
                        //错误提示
                        ToastUtils.showSafeTost(RecommendMachineOilActivity.this, JsonUtils.getMsg(result));
                    }
                    // A refused reply ends the refresh or the load more that it answers.
                    if (headStatusCode != 200 && actionType == 2) {
                        mPtrFrameLayout.refreshComplete();
                    } else if (headStatusCode != 200) {
                        loadMoreListViewContainer.loadMoreError(0, JsonUtils.getMsg(result));
                    }
                }
            }, new HttpHelper.FailureCallBack() {
                @Override
                public void onFailure(HttpException e, String msg) {
                    // A transport failure goes through EventCenter as an ErrorMessageDataEvent.
                    // Refused status codes, by contrast, are handled inline above.
                    EventCenter.getInstance().post(new ErrorMessageDataEvent("网络错误", actionType));
                }
            });
        }
    }

    /**
     * 解析Json数据
     */
    protected BrandGoodsModel parseJson(JSONObject result) {

        // Maps the decrypted reply onto BrandGoodsModel; getOilGoods reads body.goodsinfo and
        // body.goodsall from it.
        return GsonUtils.fromJson(result.toString(),
                BrandGoodsModel.class);

    }

    /**
     * 选择车型
     */
    public void selectCarType(View view) {
        // 先移除listview的footer view
        if (loadMoreListViewContainer != null) {
            // The footer is removed before the picker opens.
            loadMoreListViewContainer.removeFooterView();
        }
        // A hidden volume row means initView found no complete cached car, so this pick is marked
        // as the first and onActivityResult will send it to the server.
        if (mOilVolume.getVisibility() == View.GONE) {
            isFirstSetCarType = true;
        }
        mIntent = new Intent(this, SelectCarTypeBrandActivity.class);

        // Uses request code 1; onActivityResult does not check the code and only needs a non-null
        // Intent.
        startActivityForResult(mIntent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A return without an Intent leaves the car, the list and the cache unchanged.
        if (data != null) {
            if (isFirstSetCarType) {
                // 第一次设置了车型信息并选择车型成功将车型Id发到服务器保存
                setCarType(data.getIntExtra("car_model_id", 0) + "");
            }
            // The brand and model get two trailing spaces, which are trimmed again before the
            // brand is displayed or saved.
            mCarBrandname = data.getStringExtra("car_brand") + "  ";
            mCarBrandLogoUrl = data.getStringExtra("car_brand_logo_url");
            mCarType = data.getStringExtra("car_model") + "  ";
            mPaiLiangInfo = (PaiLiangInfo) data.getSerializableExtra("pailiang_info");
            carTypeInfo = data.getStringExtra("car_brand") + "  " + data.getStringExtra("car_model") + "  " + mPaiLiangInfo.getPailiang();
            // The id is updated before setPTR or the refresh below, so the refresh queries the
            // newly chosen car.
            mCarTypeId = data.getIntExtra("car_model_id", 0) + "";
            // With brand "X", name "Y" and year "2016", the header reads "X - Y - 2016款".
            mCarTypeName.setText(mCarBrandname.trim() + " - " + mPaiLiangInfo.getName() + " - " + mPaiLiangInfo.getYear() + "款");
            mPaiLiangText.setText(mPaiLiangInfo.getPailiang());
            BitmapHelper.getBitmapUtils().display(mCarIcon, mCarBrandLogoUrl);
            mCarIcon.setBackgroundResource(R.drawable.round_white);
            if ("2".equals(mPaiLiangInfo.getChanDi())){
                mIconImport.setVisibility(View.VISIBLE);
            }else {
                mIconImport.setVisibility(View.GONE);
            }

            mOilVolume.setVisibility(View.VISIBLE);
            mPtrFrameLayout.setVisibility(View.VISIBLE);
            // The list is set up once (its spacer header and event handler); a later pick only
            // refreshes it for the new car.
            if (loadMoreListViewContainer == null) {
                setPTR();
            } else {
                mPtrFrameLayout.autoRefresh(false);
            }
        }
    }

    /**
     * 将选择的车型发到服务器，成功后保存到本地
     *
     * @param carTypeId 车型Id
     */
    private void setCarType(String carTypeId) {
        // Without a cached token nothing is sent, and the car is not cached locally either.
        String token = (String) SPUtils.get(UIUtils.getContext(), "token", "");
        if (!TextUtils.isEmpty(token)) {
            JSONObject requestJsonBody = JsonUtils.makeJson("token", token, "cartype", carTypeId);
            HttpHelper.sendPost("checkcartype", requestJsonBody, new HttpHelper.SuccessCallBack() {
                @Override
                public void onSuccess(ResponseInfo<String> responseResult) {
                    // 保存车类型型号
                    SPUtils.put(UIUtils.getContext(), "car_model", mPaiLiangInfo.getName());
                    // 保存车的品牌
                    SPUtils.put(UIUtils.getContext(), "car_brand", mCarBrandname.trim());
                    // 保存车型Id
                    SPUtils.put(UIUtils.getContext(), "car_model_id", mPaiLiangInfo.getId() + "");
                    // 保存车的排量
                    SPUtils.put(UIUtils.getContext(), "car_pailiang", mPaiLiangInfo.getPailiang());
                    // 保存车年
                    SPUtils.put(UIUtils.getContext(), "car_year", mPaiLiangInfo.getYear());
                    // 保存车的品牌图标
                    SPUtils.put(UIUtils.getContext(), "car_brand_logo_url", mCarBrandLogoUrl);
                    // 保存车的产地
                    SPUtils.put(UIUtils.getContext(), "car_chan_di", mPaiLiangInfo.getChanDi());
                }
            }, new HttpHelper.FailureCallBack() {
                @Override
                public void onFailure(HttpException e, String msg) {

                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 友盟统计事件形式
        MobclickAgent.onEvent(this,"gmjy");
    }

    private void resumeData() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mMachineOilDetailAdapter != null) {
            // The one subtracted matches the single spacer header, so the type is looked up for
            // the adapter row that was tapped. Only rows of type 1 open a dialog.
            if (mMachineOilDetailAdapter.getItemViewType(position - 1) == 1) {
                BrandGoodsModel.BrandGoodsInfo info = (BrandGoodsModel.BrandGoodsInfo) mMachineOilDetailAdapter.getItem(position - mRecommentList.getHeaderViewsCount());
                if (info != null) {
                    // G_DESC is used as the image address shown in the dialog.
                    showDialog(info.G_DESC);
                } else {
                    ToastUtils.showSafeTost(UIUtils.getContext(), "没有产品详情");
                }

            }
        }
    }
    /**
     * Kept in a field so the close button's listener can dismiss the dialog.
     */
    TransDialog dialog;

    ProgressBar mbar;
    WebView mWebView;

    private void showDialog(String imageUrl) {
        View v = View.inflate(this, R.layout.dialog_product_detail, null);
         dialog = new TransDialog(this, 0, v);
        ImageView mClose = (ImageView) v.findViewById(R.id.close);
        mbar = (ProgressBar) v.findViewById(R.id.progress_bar);
        mWebView = (WebView) v.findViewById(R.id.web_view);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.getSettings().setJavaScriptEnabled(true);//设置是否支持JavaScript
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The progress bar stays visible until the page has loaded; then the WebView is
                // shown in its place.
                mbar.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);

            }
        });
        // 转义图片地址，避免注入页面脚本
        String safeImageUrl = imageUrl == null ? null : TextUtils.htmlEncode(imageUrl);
        // The image is shown at 100% width. Together with the wide viewport and overview mode,
        // this fits it to the dialog's width.
        String data = "<p><img src=\""+safeImageUrl+"\" width=\"100%\" " + " /></p>";
        mWebView.loadDataWithBaseURL("", data, "text/html", "UTF-8", "");
        dialog.show();
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }
}
