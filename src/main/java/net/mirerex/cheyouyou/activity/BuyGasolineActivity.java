/*
 * Runs a fuel top-up purchase screen: the user picks a stored fuel card or bank card, a monthly
 * top-up amount in steps of 100 and a discount plan from a swipeable pager, then pays with Alipay
 * or the UnionPay plugin. Part of the price can be covered by a coin balance and a stored voucher.
 * Card choices, the coin balance, the voucher id and the token live in SharedPreferences through
 * SPUtils, and every price label is recomputed from mChargeMnoey, mDiscount, mDischarge and the
 * current pager page. Payment is a chain of server calls: optional merchant info, an order request
 * returning an order number and bank transaction number, the SDK payment, then a confirmation call
 * and a user-data refresh. SDK results come back on mHandler or onActivityResult, which rely on
 * getOrderNum having filled mOrderNumber and mBankTn first.
 */
package net.mirerex.cheyouyou.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.view.ViewPager.PageTransformer;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.umeng.analytics.MobclickAgent;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.activity.selfcenter.UsualQuestionsActivity;
import net.mirerex.cheyouyou.adapter.CardListAdapter;
import net.mirerex.cheyouyou.adapter.CardListAdapter.Holder;
import net.mirerex.cheyouyou.adapter.DiscountInfoAdapter;
import net.mirerex.cheyouyou.alipay.PayResult;
import net.mirerex.cheyouyou.domain.BankCardInfo;
import net.mirerex.cheyouyou.domain.DiscountInfo;
import net.mirerex.cheyouyou.domain.OilCardInfo;
import net.mirerex.cheyouyou.domain.ZhifubaoInfo;
import net.mirerex.cheyouyou.utils.ALiPayUtils;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.HttpHelper.FailureCallBack;
import net.mirerex.cheyouyou.utils.HttpHelper.SuccessCallBack;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;
import net.mirerex.cheyouyou.view.MyDialog;
import net.mirerex.cheyouyou.view.WiperSwitch;
import net.mirerex.cheyouyou.view.WiperSwitch.OnChangedListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the amount stepper, the pay button, the FAQ row and the two
 * pay-method rows, and as the item listener of the card picker list.
 */
public class BuyGasolineActivity extends BaseActivity implements OnClickListener, OnItemClickListener {

    /**
     * Message codes used by mHandler: SDK_PAY_FLAG carries the Alipay result string and
     * YIN_LIAN_PAY carries the bank transaction number.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    private static final int YIN_LIAN_PAY = 3;

    private RelativeLayout mBindingOilCard;
    private RelativeLayout mBindingBankCard;
    private ImageView mOilCarNameLogo;
    private TextView mOilCarTitle;
    private ImageView mBankCarNameLogo;
    private TextView mBankCarTitle;
    private TextView mOilCarContent;
    private TextView mBankCarContent;
    private CheckBox mOilCarChoose;
    private CheckBox mBankCarChoose;
    private TextView mBankCarWarn;
    private TextView mOilCarWarn;
    private TextView mOilCardNumber;
    private TextView mBankCardNumber;
    private TextView mTitle;
    private ImageView mBack;
    private TextView mAccount;
    private ImageView mMinus;
    private ImageView mAdd;
    private TextView mCharge;
    private TextView mTotalUcoin;
    private TextView mDischargeNumber;
    private WiperSwitch mSwitch;
    private TextView mTotalPrice;
    private TextView mSaveNumber;
    private TextView mConfirmPay;
    /**
     * Coins deducted from the price, recomputed by getMaxLargessUCount whenever the amount or the
     * coin switch changes; it stays 0 until one of those recomputes runs.
     */
    private Integer mDischarge = 0;
    /**
     * Monthly top-up amount in yuan, kept in step with the mCharge label by its TextWatcher; it
     * starts at 100, and the stepper never takes it below 100.
     */
    private Integer mChargeMnoey = 100;
    /**
     * Discount of the current plan in tenths: prices multiply by mDiscount / 10, so 10.0 means no
     * reduction and 9.5 means paying 95 percent.
     */
    private Double mDiscount = 10.0;
    private ViewPager mPager;
    private List<DiscountInfo> mDiscountInfo;
    /**
     * Starts true, becomes false on the first card-row toggle and stays false, so only that first
     * toggle checks the chosen box; which card pays is read from checkbox visibility instead.
     */
    private boolean flag = true;
    private List<OilCardInfo> mOilCardInfoList;
    private List<BankCardInfo> mBankCardInfoList;
    private CardListAdapter mCardAdapter;
    private Intent mIntent;
    private Dialog dialog;
    private TextView mEditor;
    private TextView mCancel;
    private TextView mTitleName;
    private ListView mCarList;
    private LinearLayout mDialog;
    private RelativeLayout mContainer;
    /**
     * Mirror of the coin switch, written by its listener; the amount watcher and getOrderNum read
     * this field rather than the switch itself.
     */
    private boolean mIsSwitchChecked;
    private ProgressBar mProgressBar;
    private RelativeLayout mRelativeLayout;
    private LinearLayout mRequestInfo;
    private ImageButton mRetry;
    private LinearLayout mUsualQuestion;
    private TextView mShippingProportion;
    private TextView mOriginalPirce;
    private ImageView mRightImg;
    private CheckBox mCheckBox;
    private LinearLayout mYinLianPay;
    private LinearLayout mAliPay;
    /**
     * Coin balance read from the "uub" preference in initView (0 when absent); the discount
     * request multiplies it by the plan's cut to show usable coins.
     */
    private Double mUCoinCount;
    private ImageView mRightImage;
    private AlertDialog alertDialog;
    private String mToken;
    /**
     * Server id of the chosen bank card, sent as carId when the bank row is the visible choice.
     */
    private String mBankCardId;
    private String mOilCardNum;
    /**
     * Order number from the order response; shakeHands sends it back after a payment completes.
     */
    private String mOrderNumber;
    private ZhifubaoInfo mZhifuInfo;
    private String oilName;
    private String oilNmber;
    private String oilId;
    private RelativeLayout mBuyOilMask;
    private Button mKnow;
    private String bankName;
    private String bankNmber;
    private String bankId;
    private TextView mUserProtocol;
    /**
     * Server id of the chosen fuel card, sent as carId when the fuel row is the visible choice.
     */
    private String mOilCardId;
    private CheckBox mDaiJinQuanCheckBox;
    private LinearLayout mDaiJinQuanContainer;

    private final String type = "1";
    private final String type2 = "2";
    // 银联支付环境类型
    private final String mMode = "00";

    /**
     * Built on the main thread with the no-argument constructor, so messages are handled on the
     * main looper; the Alipay thread and getOrderNum post here so that dialogs and views are
     * touched only on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case SDK_PAY_FLAG:
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // Only the status string "9000" counts as success; every other status,
                    // including a user cancel, shows the failure dialog and sends no confirmation.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // On success the profile is refreshed and the order is confirmed with
                        // paytype "1", the code shakeHands uses after this SDK, even though
                        // getOrderNum was called with "3".
                        refershUserData();
                        shakeHands("1");
                        showPayResultDialog("支付成功");

                    } else {
                        showPayResultDialog("支付失败");
                    }
                    break;
                // 银联支付
                case YIN_LIAN_PAY:
                    // The bank transaction number from the order response starts the UnionPay
                    // plugin; its outcome arrives later in onActivityResult.
                    String tn = (String) msg.obj;
                    doStartUnionPayPlugin(this, tn, mMode);
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first because initData writes into the views it finds; onResume calls
        // initData again right after, so on first start initData runs twice.
        initView();
        initData();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // setContentView inflates a fresh layout each call, which is why the retry button can call
        // initView again to rebuild the whole screen and resend the discount request.
        setContentView(R.layout.activity_buy_gasoline);
        mContainer = (RelativeLayout) findViewById(R.id.layout);
        mTitle = (TextView) findViewById(R.id.title_text);
        mTitle.setText("我要加油");
        mBack = (ImageView) findViewById(R.id.title_left_btn);
        mBack.setImageResource(R.drawable.black_back_arrow_selector);
        mAccount = (TextView) findViewById(R.id.title_right_text);
        mAccount.setText("汽油账户");

        mBindingOilCard = (RelativeLayout) findViewById(R.id.rl_oil_card_number);
        mBindingBankCard = (RelativeLayout) findViewById(R.id.rl_choose_bank_card);
        mBuyOilMask = (RelativeLayout) findViewById(R.id.buy_oil_mask);
        mKnow = (Button) findViewById(R.id.know);
        mBindingOilCard.setOnClickListener(this);
        mBindingBankCard.setOnClickListener(this);
        mOilCarTitle = (TextView) findViewById(R.id.input_oil_car_number);
        mOilCarWarn = (TextView) findViewById(R.id.warn);
        mOilCarChoose = (CheckBox) findViewById(R.id.choose_oil);
        mOilCarNameLogo = (ImageView) findViewById(R.id.logo);
        mOilCarContent = (TextView) findViewById(R.id.et_oil_content);
        mOilCardNumber = (TextView) findViewById(R.id.oil_card_number);
        mBankCarTitle = (TextView) findViewById(R.id.bank_card);
        mBankCarWarn = (TextView) findViewById(R.id.bank_card_warn);
        mBankCarChoose = (CheckBox) findViewById(R.id.bank_choose);
        mBankCarNameLogo = (ImageView) findViewById(R.id.bank_card_logo);
        mBankCarContent = (TextView) findViewById(R.id.bank_card_name);
        mBankCardNumber = (TextView) findViewById(R.id.bank_card_number);

        // Long press opens the fuel card picker; initData replaces this listener, and removes it
        // when no fuel card is stored.
        mBindingOilCard.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                showChooseOilCar("1");
                return true;
            }
        });
        mUserProtocol = (TextView) findViewById(R.id.user_protocol);
        mUserProtocol.setText(Html
                .fromHtml("<font color = '#a4a4a4'>我已阅读并同意</font>" + "<font color = '#0078ff'>《服务协议》</font>"));
        mUserProtocol.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BuyGasolineActivity.this, UserProtocolActivity.class);
                intent.putExtra("title", "服务协议");
                // The agreement page shown depends on the current choice, read from the bank
                // checkbox visibility, the same signal getOrderNum uses to pick the charge action.
                if (mBankCarChoose.getVisibility() == View.VISIBLE) {
                    intent.putExtra("protocol_url", "http://api.fuelpay.example/api/bank_deal.html");
                } else {
                    intent.putExtra("protocol_url", "http://api.fuelpay.example/api/oil_deal.html");
                }
                startActivity(intent);
            }
        });

        mAccount.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                startActivity(new Intent(BuyGasolineActivity.this, GasolineAccountActivity.class));
            }
        });
        mPager = (ViewPager) findViewById(R.id.discount);
        mMinus = (ImageView) findViewById(R.id.minus);
        mAdd = (ImageView) findViewById(R.id.add);
        mCharge = (TextView) findViewById(R.id.charge_number);
        mTotalUcoin = (TextView) findViewById(R.id.uucoin_number);
        mDischargeNumber = (TextView) findViewById(R.id.availabe_uucoin);
        mSwitch = (WiperSwitch) findViewById(R.id.use_uucoin);
        mTotalPrice = (TextView) findViewById(R.id.total_price);
        mSaveNumber = (TextView) findViewById(R.id.save_number);
        mConfirmPay = (TextView) findViewById(R.id.confirm_to_pay);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mRelativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        mOriginalPirce = (TextView) findViewById(R.id.original_pay);
        // Strikes through the pre-discount price; ANTI_ALIAS is passed too because setFlags
        // replaces all paint flags rather than adding to them.
        mOriginalPirce.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        mRequestInfo = (LinearLayout) findViewById(R.id.request_info);
        mRetry = (ImageButton) findViewById(R.id.retry);
        mUsualQuestion = (LinearLayout) findViewById(R.id.usual_question);
        mShippingProportion = (TextView) findViewById(R.id.shipping_proportion);

        // 初始化
        mUCoinCount = Double.parseDouble((String) SPUtils.get(this, "uub", "0"));
        mTotalUcoin.setText(mUCoinCount + "");

        // 由于优惠卷一次性可以显示6个item 因此设置离屏可缓存的数量
        mPager.setOffscreenPageLimit(6);
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
        mPager.setPageTransformer(true, new ZoomOutPageTransformer());
        mMinus.setOnClickListener(this);
        mAdd.setOnClickListener(this);
        mConfirmPay.setOnClickListener(this);
        mUsualQuestion.setOnClickListener(this);

        // 初始化开关状态为未打开
        mSwitch.setChecked(false);

        // 监听转钱的变化
        mSwitch.setOnChangedListener(new OnChangedListener() {

            @Override
            public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
                // Nothing is recomputed before the discount list arrives, because every price
                // helper indexes mDiscountInfo; mDischarge is refreshed first because
                // getTotalPrice subtracts it.
                if (mDiscountInfo != null) {
                    // 计算当前的可抵扣的的uucoin
                    mDischarge = getMaxLargessUCount();
                    if (checkState) {
                        mIsSwitchChecked = true;
                    } else {
                        mIsSwitchChecked = false;
                    }

                    mOriginalPirce.setText(getOriginalPrice());
                    if (mIsSwitchChecked) {
                        // When coins cover the whole price the total shows zero and the coins used
                        // drop to the actual price: actual price 20 with 50 coins allowed gives a
                        // total of -30, so 0.00 and 20 coins are shown, and getOrderNum later
                        // sends that 20 as uub.
                        if (Double.parseDouble(getTotalPrice()) <= 0) {
                            mTotalPrice.setText("0.00");
                            // 设置实时剩下的uucoin
                            int tempDischarge = (int) Double.parseDouble(getActualTotalPrice());
                            mDischargeNumber.setText(tempDischarge + "");
                        } else {
                            mDischargeNumber.setText(getMaxLargessUCount() + "");
                            mTotalPrice.setText(getTotalPrice());
                        }

                    } else {
                        mDischargeNumber.setText(getMaxLargessUCount() + "");
                        mTotalPrice.setText(getActualTotalPrice());
                    }
                    mSaveNumber.setText(getSaveNumber() + "元");
                }

            }
        });
        mPager.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Pager positions map one to one onto mDiscountInfo because DiscountInfoAdapter is
                // built from that list in parse order.
                DiscountInfo discountInfo = mDiscountInfo.get(arg0);
                mDiscount = Double.parseDouble(discountInfo.getDiscount());

                // Plans that allow coins switch the coin option on and let the user toggle it;
                // other plans force it off, lock it and show a 0 share.
                if (discountInfo.getIsUse()) {
                    mSwitch.setChecked(true);
                    mSwitch.setClickable(true);
                    mShippingProportion.setText(discountInfo.getCut() + "%");

                } else {
                    mSwitch.setChecked(false);
                    mSwitch.setClickable(false);
                    mShippingProportion.setText("0");
                }

            }
        });

        mCharge.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Parses the label on every change; within this class only addMoney and minusMoney
                // write it, and they always write whole numbers.
                mChargeMnoey = Integer.parseInt(mCharge.getText().toString());

                // Same recompute as the switch listener, so both paths keep the four labels
                // consistent: original price, total, coins used and savings.
                mDischarge = getMaxLargessUCount();
                mOriginalPirce.setText(getOriginalPrice() + "元");
                // 判断当前转钱时是否打开
                if (mIsSwitchChecked) {
                    if (Double.parseDouble(getTotalPrice()) <= 0) {
                        mTotalPrice.setText("0.0");
                        // 设置实时剩下的uucoin
                        int tempDischarge = (int) Double.parseDouble(getActualTotalPrice());
                        mDischargeNumber.setText(tempDischarge + "");
                    } else {
                        mDischargeNumber.setText(getMaxLargessUCount() + "");
                        mTotalPrice.setText(getTotalPrice());
                    }

                } else {
                    mDischargeNumber.setText(getMaxLargessUCount() + "");
                    mTotalPrice.setText(getActualTotalPrice() + "");
                }

                mSaveNumber.setText(getSaveNumber() + "元");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        getDiscountInfo();
        // Touches anywhere in the container are handed to the pager, so a swipe beside the
        // centered page, where neighbour pages show, still scrolls it.
        mContainer.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mPager.dispatchTouchEvent(event);
            }
        });
        mBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mCheckBox = (CheckBox) findViewById(R.id.cb_user_protocol);
        mDaiJinQuanCheckBox = (CheckBox) findViewById(R.id.cb_dai_jin_quan);
        // getTotalPrice and getActualTotalPrice read this checkbox on every call, so its state
        // decides whether 30 is subtracted the next time the prices are recomputed.
        mDaiJinQuanCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 主要为了让点击复选框时刷新
                mSwitch.setChecked(mSwitch.isChecked());
            }
        });
        mDaiJinQuanContainer = (LinearLayout) findViewById(R.id.ll_dai_jin_quan);
        // A stored "cid" of "0", also the default when absent, means no voucher: the row is hidden
        // and collapsed to zero height, since INVISIBLE alone would still reserve its space, and
        // unchecked so no deduction applies.
        String daiJinQuanId = (String) SPUtils.get(UIUtils.getContext(), "cid", "0");
        if ("0".equals(daiJinQuanId)) {
            mDaiJinQuanContainer.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mDaiJinQuanContainer.getLayoutParams();
            lp.height = 0;
            mDaiJinQuanContainer.setLayoutParams(lp);
            mDaiJinQuanCheckBox.setChecked(false);
        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mDaiJinQuanContainer.getLayoutParams();
            lp.height = LayoutParams.WRAP_CONTENT;
            mDaiJinQuanContainer.setLayoutParams(lp);
            mDaiJinQuanContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // First-run guide overlay, shown until the user taps its button, which stores false so the
        // overlay never shows again.
        boolean buyOilMask = (Boolean) SPUtils.get(UIUtils.getContext(), "buyOilMask", true);
        if (buyOilMask) {
            mBuyOilMask.setVisibility(View.VISIBLE);
        } else {
            mBuyOilMask.setVisibility(View.GONE);
        }

        mKnow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mBuyOilMask.setVisibility(View.GONE);
                SPUtils.put(UIUtils.getContext(), "buyOilMask", false);
            }
        });
        // 拿到信息保存的数据
        oilName = (String) SPUtils.get(UIUtils.getContext(), "num_type", "");
        oilNmber = (String) SPUtils.get(UIUtils.getContext(), "num", "");
        oilId = (String) SPUtils.get(UIUtils.getContext(), "num_id", "");
        // Rebuilds the fuel row from the stored card on every resume, so a card added or changed
        // in another screen shows when the user returns.
        if (oilNmber != null && !TextUtils.isEmpty(oilNmber)) {
            if (oilNmber != null || !TextUtils.isEmpty(oilNmber)) {
                mOilCarTitle.setText("加油卡");
                mOilCarWarn.setVisibility(View.VISIBLE);
                mOilCarContent.setTextSize(13);
                mOilCarContent.setPadding(15, 0, 0, 0);
                mOilCarContent.setTextColor(UIUtils.getResource().getColor(R.color.purchase_info_text));
                mOilCardNumber.setVisibility(View.VISIBLE);
                mOilCardId = oilId;

                // Type "1" selects the first brand's logo and name; any other value, including an
                // empty one, selects the second.
                if ("1".equals(oilName)) {
                    mOilCarNameLogo.setImageResource(R.drawable.logo_zhong_shi_you);
                    mOilCarContent.setText("中石油");
                    // Shows the last four characters, so the stored number must have at least four
                    // characters.
                    mOilCardNumber.setText("尾号" + oilNmber.substring(oilNmber.length() - 4, oilNmber.length()));

                } else {
                    mOilCarNameLogo.setImageResource(R.drawable.logo_zhong_shi_hua);
                    mOilCarContent.setText("中石化");
                    mOilCardNumber.setText("尾号" + oilNmber.substring(oilNmber.length() - 4, oilNmber.length()));
                }
                // With a card stored, a tap makes this row the payment choice by showing its
                // checkbox and hiding the bank one, and a long press opens the picker to switch
                // cards.
                mBindingOilCard.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mOilCarChoose.setVisibility(View.VISIBLE);
                        mOilCarChoose.setChecked(flag);
                        flag = false;
                        mBankCarChoose.setChecked(flag);
                        mBankCarChoose.setVisibility(View.INVISIBLE);
                    }
                });
                mBindingOilCard.setOnLongClickListener(new OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        showChooseOilCar("1");
                        return true;
                    }
                });
            }
        } else {
            // Without a stored card the long press is removed and a tap opens the fuel card
            // management screen instead.
            mBindingOilCard.setOnLongClickListener(null);

            mBindingOilCard.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mIntent = new Intent(UIUtils.getContext(), OilCardManagmentActivity.class);
                    startActivity(mIntent);
                }
            });
        }

        // Rebuilds the bank row from the stored bank card, the same way as the fuel row above.
        bankName = (String) SPUtils.get(UIUtils.getContext(), "bankname", "");
        bankNmber = (String) SPUtils.get(UIUtils.getContext(), "banknum", "");
        bankId = (String) SPUtils.get(UIUtils.getContext(), "bankid", "");
        if (bankNmber != null && !TextUtils.isEmpty(bankNmber)) {
            if (bankNmber != null || !TextUtils.isEmpty(bankNmber)) {
                mBankCarTitle.setText("银行卡");
                mBankCarWarn.setVisibility(View.VISIBLE);
                mBankCarContent.setTextSize(13);
                mBankCarContent.setPadding(15, 0, 0, 0);
                mBankCarContent.setTextColor(UIUtils.getResource().getColor(R.color.purchase_info_text));
                mBankCardNumber.setVisibility(View.VISIBLE);
                mBankCarNameLogo.setImageResource(R.drawable.logo_bank_card);
                mBankCarContent.setText(bankName);

                mBankCardNumber.setText("尾号" + bankNmber.substring(bankNmber.length() - 4, bankNmber.length()));
                mBankCarChoose.setVisibility(View.VISIBLE);
                mBankCardId = bankId;
                // The bank box is checked here, but the block below hides it again whenever either
                // card is stored, so the fuel row always starts as the choice, even when only a
                // bank card exists.
                mBankCarChoose.setChecked(true);
                mBindingBankCard.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mBankCarChoose.setVisibility(View.VISIBLE);
                        mBankCarChoose.setChecked(flag);
                        flag = false;
                        mOilCarChoose.setChecked(flag);
                        mOilCarChoose.setVisibility(View.INVISIBLE);
                    }
                });
                mBindingBankCard.setOnLongClickListener(new OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        showChooseOilCar("2");
                        return true;
                    }
                });
            }
        } else {
            // Without a stored bank card a tap opens the add-card screen with first_card set to
            // "1".
            mBindingBankCard.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mIntent = new Intent(UIUtils.getContext(), AddBankCardActivity.class);
                    mIntent.putExtra("first_card", "1");
                    startActivity(mIntent);
                }
            });
            mBindingBankCard.setOnLongClickListener(null);
        }
        // With neither card stored the checkbox visibility is left as it is; checkValideCardNumber
        // reports no choice when both boxes are invisible.
        if (TextUtils.isEmpty(oilNmber) && TextUtils.isEmpty(bankNmber)) {

        } else {
            mOilCarChoose.setVisibility(View.VISIBLE);
            mOilCarChoose.setChecked(flag);
            flag = false;
            mBankCarChoose.setChecked(flag);
            mBankCarChoose.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Opens the card picker: type "1" lists fuel cards and "2" lists bank cards, and the same
     * value picks the management screen for the edit link. The list is filled asynchronously by
     * the request, and taps land in onItemClick, which relies on the dialog and mCardAdapter
     * fields set here and in the request callback.
     */
    private void showChooseOilCar(final String type) {
        dialog = new MyDialog(BuyGasolineActivity.this, R.style.dialog);
        dialog.setContentView(R.layout.choose_car_dialog);
        dialog.show();
        mCancel = (TextView) dialog.findViewById(R.id.choose_cancel);
        mEditor = (TextView) dialog.findViewById(R.id.choose);
        mTitleName = (TextView) dialog.findViewById(R.id.choose_name);
        if ("2".equals(type)) {
            mTitleName.setText("选择银行卡");
        }
        mCarList = (ListView) dialog.findViewById(R.id.list);
        mDialog = (LinearLayout) dialog.findViewById(R.id.content);
        mCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        mEditor.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if ("1".equals(type)) {
                    mIntent = new Intent(UIUtils.getContext(), OilCardManagmentActivity.class);
                } else {
                    mIntent = new Intent(UIUtils.getContext(), BankCardManagmentActivity.class);
                }
                startActivity(mIntent);
                dialog.dismiss();
            }
        });
        if ("1".equals(type)) {
            getOilCardInfo("oilManage", type);
        } else {
            getBankCardInfo("bankManage", type);
        }
        mCarList.setItemsCanFocus(false);
        mCarList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mCarList.setOnItemClickListener(this);
    }

    /**
     * 获取银行卡信息
     *
     * @param actionBank
     * @param type
     */
    private void getBankCardInfo(final String actionBank, final String type) {
        // Both card lists send the same body, the stored token plus actions "list"; only the
        // action name passed to HttpHelper differs.
        JSONObject requestJsonBody = JsonUtils.makeJson("token", (String) SPUtils.get(this, "token", ""), "actions",
                "list");
        HttpHelper.sendPost(actionBank, requestJsonBody, new SuccessCallBack() {

            @Override
            public void onSuccess(ResponseInfo<String> responseResult) {
                int headStatusCode = JsonUtils.getHeadStatusCode(responseResult.result);

                // A 417 status opens the DialogUtils confirm dialog; any other non-200 status
                // shows the server message as a toast.
                if (headStatusCode == 200) {
                    mBankCardInfoList = parseBankCarJson(responseResult.result);
                    if (mBankCardInfoList != null || mBankCardInfoList.size() > 0) {

                        // The adapter is kept in mCardAdapter because onItemClick looks up the
                        // tapped item through it.
                        mCarList.setAdapter(mCardAdapter = new CardListAdapter(BuyGasolineActivity.this,
                                mBankCardInfoList, type, actionBank));
                        setLayout(mBankCardInfoList.size());
                    }
                } else {
                    if (417 == headStatusCode) {
                        DialogUtils.showConfrimDialog(BuyGasolineActivity.this);
                    } else {
                        ToastUtils.showSafeTost(UIUtils.getContext(), JsonUtils.getMsg(responseResult.result));
                    }
                }
            }
        }, new FailureCallBack() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils.getString(R.string.net_problem));
            }
        });
    }

    /**
     * 获取加油卡信息
     *
     * @param action
     * @param type
     */
    private void getOilCardInfo(String action, final String type) {
        // Same request shape as getBankCardInfo, but the adapter is built without the action name.
        JSONObject requestJsonBody = JsonUtils.makeJson("token", (String) SPUtils.get(this, "token", ""), "actions",
                "list");
        HttpHelper.sendPost(action, requestJsonBody, new SuccessCallBack() {

            @Override
            public void onSuccess(ResponseInfo<String> responseResult) {
                int headStatusCode = JsonUtils.getHeadStatusCode(responseResult.result);
                if (headStatusCode == 200) {
                    mOilCardInfoList = parseOilCarJson(responseResult.result);
                    if (mOilCardInfoList != null || mOilCardInfoList.size() > 0) {
                        mCarList.setAdapter(mCardAdapter = new CardListAdapter(BuyGasolineActivity.this,
                                mOilCardInfoList, type));
                        setLayout(mOilCardInfoList.size());
                    }
                } else {
                    if (417 == headStatusCode) {
                        DialogUtils.showConfrimDialog(BuyGasolineActivity.this);
                    } else {
                        ToastUtils.showSafeTost(UIUtils.getContext(), JsonUtils.getMsg(responseResult.result));
                    }
                }

            }
        }, new FailureCallBack() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils.getString(R.string.net_problem));
            }
        });

    }

    /**
     * Builds the bank card list from body.info of the decoded response, moving cards flagged as
     * default to the front so they lead the picker; with two defaults the later one ends up first.
     * A JSONException stops parsing and returns the cards read so far, so one bad entry truncates
     * the list.
     */
    private List<BankCardInfo> parseBankCarJson(String result) {
        List<BankCardInfo> list = new ArrayList<BankCardInfo>();
        JSONObject object = JsonUtils.deEncryptJson(result);

        try {
            JSONArray cardArray = object.getJSONObject("body").getJSONArray("info");
            for (int i = 0; i < cardArray.length(); i++) {
                JSONObject infoJson = cardArray.getJSONObject(i);
                BankCardInfo info = new BankCardInfo();
                info.setBANK_NAME(infoJson.getString("BANK_NAME"));

                info.setBANK_NUM(infoJson.getString("BANK_NUM"));
                info.setNAME(infoJson.getString("NAME"));
                info.setDefault(infoJson.getString("STATUS"));
                info.setID(infoJson.getString("ID"));
                if (info.isDefault()) {
                    list.add(0, info);
                } else {
                    list.add(info);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 根据item的个数设置列表的高度
     *
     * @param size
     */
    private void setLayout(int size) {
        // Only lists longer than five items are capped at a fixed 1300 pixels; shorter lists keep
        // the layout's own height. The cast requires the content view's parent to be a
        // FrameLayout.
        if (size > 5) {
            FrameLayout.LayoutParams linearParams = (LayoutParams) mDialog.getLayoutParams();
            linearParams.height = 1300;
            mDialog.setLayoutParams(linearParams);
        }

    }

    /**
     * Same shape as parseBankCarJson for fuel cards: default cards go first, and parsing stops at
     * the first JSONException, returning the cards gathered so far.
     */
    private List<OilCardInfo> parseOilCarJson(String result) {
        List<OilCardInfo> list = new ArrayList<OilCardInfo>();
        JSONObject object = JsonUtils.deEncryptJson(result);

        try {
            JSONArray cardArray = object.getJSONObject("body").getJSONArray("info");
            for (int i = 0; i < cardArray.length(); i++) {
                JSONObject infoJson = cardArray.getJSONObject(i);
                OilCardInfo info = new OilCardInfo();
                info.setOilType(infoJson.getString("OIL_TYPE"));

                info.setOilCarId(infoJson.getString("O_ID"));
                info.setOilCardNum(infoJson.getString("O_NUM"));
                info.setDefault(infoJson.getString("U_STATUS"));

                if (info.isDefault()) {
                    list.add(0, info);
                } else {
                    list.add(info);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 选择对话框中条目的点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row's holder is marked as selected before the dialog is cancelled.
        final Holder vHolder = (Holder) view.getTag();
        vHolder.mSelectImag.setVisibility(View.VISIBLE);
        dialog.cancel();

        // The runtime type of the item decides which row is updated, so one listener serves both
        // the fuel and the bank picker.
        if (mCardAdapter.getItem(position) instanceof OilCardInfo) {
            OilCardInfo oilCardInfo = (OilCardInfo) mCardAdapter.getItem(position);
            mOilCarTitle.setText("加油卡");
            mOilCarWarn.setVisibility(View.VISIBLE);
            mOilCarContent.setTextSize(13);
            mOilCarContent.setPadding(15, 0, 0, 0);
            mOilCarContent.setTextColor(UIUtils.getResource().getColor(R.color.purchase_info_text));
            mOilCardNumber.setVisibility(View.VISIBLE);
            mOilCardId = oilCardInfo.getOilCarId();
            if ("1".equals(oilCardInfo.getOilType())) {
                mOilCarNameLogo.setImageResource(R.drawable.logo_zhong_shi_you);
                mOilCarContent.setText("中石油");
                mOilCardNumber.setText("尾号"
                        + oilCardInfo.getOilCardNum().substring(oilCardInfo.getOilCardNum().length() - 4,
                        oilCardInfo.getOilCardNum().length()));
            } else {

                mOilCarNameLogo.setImageResource(R.drawable.logo_zhong_shi_hua);
                mOilCarContent.setText("中石化");
                mOilCardNumber.setText("尾号"
                        + oilCardInfo.getOilCardNum().substring(oilCardInfo.getOilCardNum().length() - 4,
                        oilCardInfo.getOilCardNum().length()));
            }

            // The choice is written to the keys initData reads, because onResume calls initData
            // and would otherwise restore the previously stored card.
            SPUtils.put(UIUtils.getContext(), "num", oilCardInfo.getOilCardNum());
            SPUtils.put(UIUtils.getContext(), "num_id", oilCardInfo.getOilCarId());
            SPUtils.put(UIUtils.getContext(), "num_type", oilCardInfo.getOilType());
            // Rebinds the row's listeners, since the row may still carry the add-card tap that
            // initData set when no card was stored.
            setClickToToggle(1);
        } else if (mCardAdapter.getItem(position) instanceof BankCardInfo) {
            BankCardInfo bankCardInfo = (BankCardInfo) mCardAdapter.getItem(position);
            mBankCardId = bankCardInfo.getID();
            mBankCarTitle.setText("银行卡");
            mBankCarWarn.setVisibility(View.VISIBLE);
            mBankCarContent.setTextSize(13);
            mBankCarContent.setPadding(15, 0, 0, 0);
            mBankCarContent.setTextColor(UIUtils.getResource().getColor(R.color.purchase_info_text));
            mBankCardNumber.setVisibility(View.VISIBLE);
            mBankCarNameLogo.setImageResource(R.drawable.logo_bank_card);
            mBankCarContent.setText(bankCardInfo.getBANK_NAME());
            mBankCardNumber.setText("尾号"
                    + bankCardInfo.getBANK_NUM().substring(bankCardInfo.getBANK_NUM().length() - 4,
                    bankCardInfo.getBANK_NUM().length()));
            SPUtils.put(UIUtils.getContext(), "banknum", bankCardInfo.getBANK_NUM());
            SPUtils.put(UIUtils.getContext(), "bankid", bankCardInfo.getID());
            SPUtils.put(UIUtils.getContext(), "bankname", bankCardInfo.getBANK_NAME());
            setClickToToggle(2);
        }
    }

    /**
     * 当选择了其中一个支付卡后,给该卡重新绑定点击事件
     *
     * @param cardType 被选中的卡类型
     */
    private void setClickToToggle(int cardType) {
        // Case 1 rebinds the fuel row and case 2 the bank row: a tap makes the row the choice
        // through checkbox visibility, and a long press reopens its picker, matching what initData
        // binds when a card is stored. Other values change nothing.
        switch (cardType) {
            case 1:
                mBindingOilCard.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mOilCarChoose.setVisibility(View.VISIBLE);
                        mOilCarChoose.setChecked(flag);
                        flag = false;
                        mBankCarChoose.setChecked(flag);
                        mBankCarChoose.setVisibility(View.INVISIBLE);
                    }
                });
                mBindingOilCard.setOnLongClickListener(new OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        showChooseOilCar("1");
                        return true;
                    }
                });
                break;

            case 2:
                mBindingBankCard.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mBankCarChoose.setVisibility(View.VISIBLE);
                        mBankCarChoose.setChecked(flag);
                        flag = false;
                        mOilCarChoose.setChecked(flag);
                        mOilCarChoose.setVisibility(View.INVISIBLE);
                    }
                });
                mBindingBankCard.setOnLongClickListener(new OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        showChooseOilCar("2");
                        return true;
                    }
                });
                break;
        }
    }

    /**
     * 加载优惠卷的相关信息
     */
    private void getDiscountInfo() {
        // Requests the discount plans with an empty body; the progress bar stays visible until one
        // of the callbacks runs.
        JSONObject requestJsonBody = JsonUtils.makeJson("");
        HttpHelper.sendPost("rule", requestJsonBody, new SuccessCallBack() {

            @Override
            public void onSuccess(ResponseInfo<String> responseResult) {
                mProgressBar.setVisibility(View.GONE);
                mRelativeLayout.setVisibility(View.VISIBLE);
                int statusCode = JsonUtils.getHeadStatusCode(responseResult.result);
                if (statusCode == 200) {
                    mDiscountInfo = parseJson(responseResult.result);
                    if (mDiscountInfo != null && mDiscountInfo.size() > 0) {
                        // The pager has no adapter yet, so getCurrentItem returns its current
                        // index, 0 on first load, and the coin share shown is for that plan.
                        DiscountInfo info = mDiscountInfo.get(mPager.getCurrentItem());
                        if (info.getIsUse()) {
                            mSwitch.setClickable(true);

                            mShippingProportion.setText(info.getCut() + "%");
                            // Usable coins show as the integer part of balance times cut percent:
                            // 500 coins with cut 10 show 50.
                            mDischargeNumber.setText((int) (mUCoinCount * Double.parseDouble(info.getCut()) / 100) + "");

                        } else {
                            mSwitch.setClickable(false);
                            mShippingProportion.setText("0");
                            mDischargeNumber.setText("0");
                        }
                        mPager.setAdapter(new DiscountInfoAdapter(mDiscountInfo));

                        // mDiscount must be set before the price helpers run, since they multiply
                        // by it; mDischarge still holds the last recompute, 0 on first load, so
                        // the first total deducts no coins.
                        mDiscount = Double.parseDouble(mDiscountInfo.get(mPager.getCurrentItem()).getDiscount());

                        mTotalPrice.setText(getTotalPrice() + "");
                        mOriginalPirce.setText(getOriginalPrice() + "元");
                        mSaveNumber.setText(getSaveNumber() + "元");

                    }
                } else {
                    if (417 == statusCode) {
                        DialogUtils.showConfrimDialog(BuyGasolineActivity.this);
                    } else {
                        ToastUtils.showSafeTost(BuyGasolineActivity.this, JsonUtils.getMsg(responseResult.result));
                    }
                }
            }
        }, new FailureCallBack() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {

                mProgressBar.setVisibility(View.GONE);
                mRequestInfo.setVisibility(View.VISIBLE);
                // Retry rebuilds the whole screen through initView, which sends this request
                // again, then reloads the cards through initData.
                mRetry.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        initView();
                        initData();
                    }
                });

            }
        });
    }

    /**
     * Turns body.info into discount plans in server order, which becomes the order of the pager
     * pages. All fields stay strings; the price code parses R_DISCOUNT, R_MONTH, CUT and T_CUT as
     * numbers on every use. A JSONException stops parsing and returns the plans read so far.
     */
    protected List<DiscountInfo> parseJson(String result) {
        List<DiscountInfo> list = new ArrayList<DiscountInfo>();
        JSONObject object = JsonUtils.deEncryptJson(result);

        try {
            JSONArray discoutInfo = object.getJSONObject("body").getJSONArray("info");
            for (int i = 0; i < discoutInfo.length(); i++) {
                JSONObject infoJson = discoutInfo.getJSONObject(i);
                DiscountInfo info = new DiscountInfo();
                info.setIsUse(infoJson.getString("IS_USE"));
                info.setCut(infoJson.getString("CUT"));
                info.setDiscount(infoJson.getString("R_DISCOUNT"));
                info.setId(infoJson.getString("R_ID"));
                info.setMonth(infoJson.getString("R_MONTH"));
                info.setMsg(infoJson.getString("R_MSG"));
                info.setCutAtMost(infoJson.getString("T_CUT"));
                list.add(info);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result intent is ignored, so no result dialog appears.
        if (data == null) {
            return;
        }
        String msg = "";
        switch (requestCode) {

            // Any request code other than SDK_PAY_FLAG is treated as the UnionPay plugin result,
            // whose "pay_result" extra is matched case-insensitively against "success", "fail" and
            // "cancel"; any other string leaves the message empty.
            case SDK_PAY_FLAG:
                break;
            default:
                String str = data.getExtras().getString("pay_result");
                msg = "";
                // Success confirms the order with paytype "2", the UnionPay code in shakeHands,
                // and refreshes the profile; fail and cancel only set the message.
                if (str.equalsIgnoreCase("success")) {
                    msg = "支付成功";
                    // 握手
                    shakeHands("2");
                    // 刷新数据
                    refershUserData();
                } else if (str.equalsIgnoreCase("fail")) {
                    msg = "支付失败";
                } else if (str.equalsIgnoreCase("cancel")) {
                    msg = "用户取消了支付";
                }

                showPayResultDialog(msg);

        }
    }

    /**
     * Shows the outcome; only the exact success text closes the activity on confirm, so after a
     * failure or cancel the user stays on this screen and can pay again.
     */
    private void showPayResultDialog(final String msg) {
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(BuyGasolineActivity.this);
        builder.setTitle("支付结果通知");
        builder.setMessage(msg);
        builder.setInverseBackgroundForced(true);
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (msg.equals("支付成功")) {
                    finish();
                }
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        // The pay-method rows share this listener; they exist only while the dialog from
        // showSelectDialog is open, and alertDialog is dismissed once the chosen flow starts.
        switch (v.getId()) {
            case R.id.usual_question:
                Intent mIntent = new Intent(this, UsualQuestionsActivity.class);
                mIntent.putExtra("usual_questions_url", "http://api.fuelpay.example/api/jyquestion.html");
                startActivity(mIntent);
                break;
            case R.id.minus:
                minusMoney();
                break;
            case R.id.add:
                addMoney();
                break;

            case R.id.confirm_to_pay: // 支付
                showSelectDialog();
                break;
            // 选择银联支付或是支付宝支付
            case R.id.ll_zhifubao_pay:
                getZhifuInfo("1");
                alertDialog.dismiss();
                break;
            case R.id.ll_yinlian_pay:
                jumpToYinlianPay();
                alertDialog.dismiss();
                break;
            default:
                break;
        }

    }

    /**
     * 请求订单号,然后按支付方式继续支付
     *
     * @param payType 支付方式：0:无需支付,1:银联,3:支付宝
     */
    private void getOrderNum(final String payType) {
        // Card and action follow the visible checkbox: when the fuel row is visible, its card id
        // goes with oilCharge; otherwise the bank card id goes with bankCharge.
        String action;
        String cardId;
        if (mOilCarChoose.getVisibility() == View.VISIBLE) {
            action = "oilCharge";
            cardId = mOilCardId;
        } else {
            action = "bankCharge";
            cardId = mBankCardId;
        }
        // Amounts come from the labels, so the server receives what was shown: mongey is the total
        // label, uub is the coins label only when the switch is on, monthly is the top-up amount,
        // and cid is the stored voucher only when its box is checked.
        JSONObject requestJsonBody = JsonUtils.makeJson("token", (String) SPUtils.get(UIUtils.getContext(), "token", ""),
                "carId", cardId, "mongey", mTotalPrice.getText().toString(), "rId", mDiscountInfo.get(
                        mPager.getCurrentItem()).getId(), "uub", mIsSwitchChecked ? mDischargeNumber.getText()
                        .toString() : "0", "monthly", mCharge.getText().toString(), "paytype", payType,
                "cid", mDaiJinQuanCheckBox.isChecked()?(String) SPUtils.get(UIUtils.getContext(), "cid", "0"):"0");

        HttpHelper.sendPost(action, requestJsonBody, new SuccessCallBack() {

            @Override
            public void onSuccess(ResponseInfo<String> responseResult) {
                // The progress dialog opened by the caller closes as soon as any response arrives.
                DialogUtils.dismissProcessDialog();
                try {
                    int headStatusCode = JsonUtils.getHeadStatusCode(responseResult.result);
                    if (200 == headStatusCode) {
                        // Both the order number and the bank transaction number are kept in fields
                        // because shakeHands sends them later.
                        mOrderNumber = JsonUtils.deEncryptJson(responseResult.result).getJSONObject("body").getString(
                                "orderNum");

                        mBankTn = JsonUtils.deEncryptJson(responseResult.result).getJSONObject("body")
                                .getString("banktn");

                        // payType "1" passes the transaction number to mHandler, "0" needs no
                        // payment and reports success at once, and any other value goes to Alipay,
                        // signed with the key from the merchant info.
                        if ("1".equals(payType)) {
                            Message msg = mHandler.obtainMessage();
                            msg.obj = mBankTn;
                            msg.what = YIN_LIAN_PAY;
                            mHandler.sendMessage(msg);
                            DialogUtils.dismissProcessDialog();
                        } else if ("0".equals(payType)) {
                            refershUserData();
                            showPayResultDialog("支付成功");
                        } else {
                            // Only getZhifuInfo calls this method with "3", and it stores
                            // mZhifuInfo first, so the merchant info is filled by this point.
                            jumpToAliPay(mOrderNumber, mZhifuInfo.getPrivateKey());
                        }
                    } else {
                        if (417 == headStatusCode) {
                            DialogUtils.showConfrimDialog(BuyGasolineActivity.this);
                        } else {
                            ToastUtils.showSafeTost(UIUtils.getContext(), JsonUtils.getMsg(responseResult.result));
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new FailureCallBack() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                DialogUtils.dismissProcessDialog();
                // For the no-payment order a failure shows a retry dialog; the paid paths get a
                // network toast instead.
                if ("0".equals(payType)) {
                    showPayResultDialog("支付失败,请重试");
                } else {
                    ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils.getResource().getString(R.string.net_problem));
                }
            }
        });
    }

    /**
     * Bank transaction number from the order response, passed to the UnionPay plugin and sent with
     * the confirmation in shakeHands.
     */
    private String mBankTn;

    /**
     * Opens the progress dialog that the getOrderNum callbacks close.
     */
    private void jumpToYinlianPay() {
        DialogUtils.showProcessDialog(this, "支付中...");
        getOrderNum("1");

    }

    private void showSelectDialog() {

        // An empty string from the check means the card choice and the agreement are both valid.
        if (!TextUtils.isEmpty(checkValideCardNumber())) {
            ToastUtils.showSafeTost(UIUtils.getContext(), checkValideCardNumber());
        } else {
            // A total of zero or less, when coins and voucher cover the price, skips the method
            // dialog and places a no-payment order.
            if (Double.parseDouble(mTotalPrice.getText().toString()) <= 0) {
                DialogUtils.showProcessDialog(this, "支付中...");
                getOrderNum("0");
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View v = View.inflate(this, R.layout.dialog_select_pay_method, null);
                mAliPay = (LinearLayout) v.findViewById(R.id.ll_zhifubao_pay);
                mYinLianPay = (LinearLayout) v.findViewById(R.id.ll_yinlian_pay);
                mAliPay.setOnClickListener(this);
                mYinLianPay.setOnClickListener(this);
                builder.setView(v);
                alertDialog = builder.create();
                alertDialog.show();

            }
        }
    }

    /**
     * 校验是否已选择支付卡并勾选用户协议
     *
     * @return 错误提示,校验通过时为空串
     */
    private String checkValideCardNumber() {
        // Checks in order: both boxes invisible means no choice; a visible fuel box needs a shown
        // card number and then the agreement box; otherwise a visible bank box needs the same;
        // anything else again means no choice. For example, a visible fuel box with its tail
        // number shown but the agreement unchecked returns the agreement prompt.
        return mOilCarChoose.getVisibility() == View.INVISIBLE && mBankCarChoose.getVisibility() == View.INVISIBLE ? "请选择油卡或者银行卡"
                : mOilCarChoose.getVisibility() == View.VISIBLE ? TextUtils.isEmpty(mOilCardNumber.getText().toString()
                        .trim()) ? "请选择油卡卡号" : !mCheckBox.isChecked() ? "请勾选用户协议" : "" : mBankCarChoose
                        .getVisibility() == View.VISIBLE ? TextUtils.isEmpty(mBankCardNumber.getText().toString()
                                .trim()) ? "请选择银行卡卡号" : !mCheckBox.isChecked() ? "请勾选用户协议" : "" : "请选择油卡或者银行卡";

    }

    /**
     * 充值金额增加100
     */
    private void addMoney() {
        // Adds 100 and re-enables minus, a check that always holds after adding; setting the text
        // fires the watcher that recomputes all prices.
        int goodsCount = Integer.parseInt(mCharge.getText().toString());
        goodsCount += 100;
        if (goodsCount >= 100) {
            mMinus.setImageResource(R.drawable.icon_minus);
            mMinus.setClickable(true);
        }
        mCharge.setText(goodsCount + "");
    }

    private void minusMoney() {
        int goodsCount = Integer.parseInt(mCharge.getText().toString());
        // Steps down only above 100, so 100 is the floor: 200 becomes 100 and disables minus,
        // while 100 stays at 100.
        if (goodsCount > 100) {
            goodsCount -= 100;
        }
        if (goodsCount == 100) {
            mMinus.setImageResource(R.drawable.icon_minus_disable);
            mMinus.setClickable(false);
        }
        mCharge.setText(goodsCount + "");

    }

    /**
     * Builds the order string from the plan's discount, the total label and the order number, then
     * signs it with the given key. The blocking SDK call runs on a new thread, and its result
     * returns to mHandler as SDK_PAY_FLAG.
     */
    private void jumpToAliPay(String orderNum, String rsa) {
        // 订单信息
        final String payInfo = ALiPayUtils.getOrderInfo("购买汽油", "汽油-"
                + mDiscountInfo.get(mPager.getCurrentItem()).getDiscount() + "折加油", mTotalPrice.getText().toString(),
                orderNum, mZhifuInfo);

        String sign = ALiPayUtils.sign(payInfo, rsa);
        try {
            // 仅需对sign 做URL编码
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // 完整的符合支付宝参数规范的订单信息
        final String signedPayInfo = payInfo + "&sign=\"" + sign + "\"&" + ALiPayUtils.getSignType();

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {

                // 构造PayTask 对象
                PayTask alipay = new PayTask(BuyGasolineActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(signedPayInfo);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // The worker thread must not touch views, so the raw result string travels through
                // mHandler to the UI thread.
                mHandler.sendMessage(msg);

            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);

        payThread.start();
    }

    /**
     * 握手
     *
     * @param payType 支付方式
     */
    protected void shakeHands(String payType) {
        // Confirms a finished payment with the order number and transaction number stored by
        // getOrderNum, the total label and the method code: "1" after Alipay, "2" after UnionPay.
        // Failures are ignored.
        JSONObject requestJsonBody = JsonUtils.makeJson("token", SPUtils.get(this, "token", ""), "orderid",
                mOrderNumber, "banktn", mBankTn, "price", mTotalPrice.getText().toString(), "paytype", payType);

        HttpHelper.sendPost("payTure", requestJsonBody, new SuccessCallBack() {

            @Override
            public void onSuccess(ResponseInfo<String> responseResult) {
                // 如果代金券选中，支付过后，移除代金券
                if(mDaiJinQuanCheckBox.isChecked()){
                    // Removing cid makes this screen treat the voucher as absent next time, so it
                    // is not offered again.
                    SPUtils.remove(UIUtils.getContext(), "cid");
                }
            }
        }, new FailureCallBack() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
            }
        });
    }

    /**
     * 银联支付
     *
     * @param handler 消息处理器
     * @param tn       交易标识
     * @param mMode    环境类型
     */
    protected void doStartUnionPayPlugin(Handler handler, String tn, String mMode) {
        // Launches the UnionPay plugin from this activity, so its outcome returns through
        // onActivityResult.
        UPPayAssistEx.startPayByJAR(BuyGasolineActivity.this, PayActivity.class, null, null, tn, mMode);
    }

    /**
     * Shrinks and fades pages as they move off center: scale is 1 minus the distance from center,
     * floored at MIN_SCALE, and alpha maps that scale linearly onto the range MIN_ALPHA to 1.
     */
    private class ZoomOutPageTransformer implements PageTransformer {
        private static final float MIN_SCALE = 0.85f;
        private static final float MIN_ALPHA = 0.5f;

        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(MIN_ALPHA);

            } else if (position <= 1) { // [-1,1]
                // Modify the default slide transition to shrink the page as
                // well
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                // For position 0.1 the scale is max(0.85, 0.9) = 0.9 and the alpha is 0.5 + (0.05
                // / 0.15) * 0.5, about 0.67; from a distance of 0.15 outward, scale and alpha stay
                // at their minimums.
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                // Pages left of center shift by horzMargin minus half of vertMargin, and pages to
                // the right by the negated amount, offsetting the space freed by scaling.
                if (position < 0) {
                    view.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    view.setTranslationX(-horzMargin + vertMargin / 2);
                }

                // Scale the page down (between MIN_SCALE and 1)
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

                // Fade the page relative to its size.
                view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(MIN_ALPHA);
            }

        }
    }

    /**
     * Invalidates the container on every scroll step so it redraws while pages move.
     */
    private class MyOnPageChangeListener implements OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mContainer != null) {
                mContainer.invalidate();
            }

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageSelected(int arg0) {
        }
    }

    /**
     * 待支付的实际金额
     *
     * @return
     */
    private String getActualTotalPrice() {
        // Price before coins: amount times discount tenths times months, minus 30 when a voucher
        // is stored and its box is checked, formatted to a whole number with DecimalFormat's
        // half-even rounding (284.5 shows 284). Example: 100 yuan at discount 9.5 over 3 months
        // gives 285, or 255 with the voucher.
        String daiJinId = (String) SPUtils.get(UIUtils.getContext(), "cid", "0");

        return "0".equals(daiJinId) || !mDaiJinQuanCheckBox.isChecked() ? new DecimalFormat("0").format(mChargeMnoey * mDiscount
                * Integer.parseInt(mDiscountInfo.get(mPager.getCurrentItem()).getMonth()) / 10) : new DecimalFormat("0").format(mChargeMnoey
                * mDiscount * Integer.parseInt(mDiscountInfo.get(mPager.getCurrentItem()).getMonth()) / 10 - 30);
    }

    /**
     * Undiscounted price, months times amount: 3 months at 100 gives 300.
     */
    private String getOriginalPrice() {
        DecimalFormat df = new DecimalFormat("0");
        return df.format(Integer.parseInt(mDiscountInfo.get(mPager.getCurrentItem()).getMonth()) * mChargeMnoey);
    }

    /**
     * Same as getActualTotalPrice but also subtracts mDischarge, so it can go negative when coins
     * and voucher exceed the price; callers then show zero. With 285 and 15 coins it returns 270.
     */
    private String getTotalPrice() {
        String daiJinId = (String) SPUtils.get(UIUtils.getContext(), "cid", "0");
        return "0".equals(daiJinId) || !mDaiJinQuanCheckBox.isChecked() ? new DecimalFormat("0").format(
                mChargeMnoey * mDiscount * Integer.parseInt(mDiscountInfo.get(mPager.getCurrentItem()).getMonth()) / 10 - mDischarge)
                : new DecimalFormat("0").format(mChargeMnoey * mDiscount * Integer.parseInt(mDiscountInfo.get(mPager.getCurrentItem()).getMonth()) / 10
                - mDischarge - 30);
    }

    /**
     * Savings are the original price minus whatever the total label shows, so callers set that
     * label first: 300 minus 270 gives 30.
     */
    private String getSaveNumber() {
        return new DecimalFormat("0").format(Double.parseDouble(getOriginalPrice())
                - Double.parseDouble(mTotalPrice.getText().toString()));
    }

    /**
     * 获取支付宝相关信息
     *
     * @param payMethod 1支付宝
     */
    private void getZhifuInfo(final String payMethod) {
        // Fetches the Alipay merchant info for payMode "1", stores it in mZhifuInfo, then requests
        // the order with payType "3"; the progress dialog opened here is closed by getOrderNum or
        // by the error paths below.
        DialogUtils.showProcessDialog(this, "支付中...");

        this.mToken = (String) SPUtils.get(UIUtils.getContext(), "token", "");
        JSONObject payMethodJson = JsonUtils.makeJson("token", mToken, "paymode", payMethod);
        HttpHelper.sendPost("payAction", payMethodJson, new SuccessCallBack() {

            @Override
            public void onSuccess(ResponseInfo<String> responseResult) {
                String result = responseResult.result;

                if (JsonUtils.getHeadStatusCode(result) == 200) {
                    JSONObject deEncryptJson = JsonUtils.deEncryptJson(result);
                    if (payMethod == "1") {
                        mZhifuInfo = parseAliInfo(deEncryptJson);
                    }
                    getOrderNum("3");
                } else {
                    DialogUtils.dismissProcessDialog();
                    ToastUtils.showSafeTost(BuyGasolineActivity.this, JsonUtils.getMsg(result));
                }
            }
        }, new FailureCallBack() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                DialogUtils.dismissProcessDialog();
                ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils.getResource().getString(R.string.net_problem));
            }
        });

    }

    /**
     * Never returns null: if a key is missing, the fields set before it are kept and the rest stay
     * unset, and jumpToAliPay signs with whatever key the object holds.
     */
    protected ZhifubaoInfo parseAliInfo(JSONObject deEncryptJson) {
        ZhifubaoInfo zhifuInfo = new ZhifubaoInfo();
        try {
            JSONObject info = deEncryptJson.getJSONObject("body").getJSONObject("info");
            String partner = info.getString("partner");
            zhifuInfo.setPartner(partner);
            String seller = info.getString("seller");
            zhifuInfo.setSeller(seller);
            String privateKey = info.getString("privateKey");
            zhifuInfo.setPrivateKey(privateKey);
            String callBackUrl = info.getString("callBackUrl");
            zhifuInfo.setCallBackUrl(callBackUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return zhifuInfo;
    }

    /**
     * 刷新用户数据
     */
    protected void refershUserData() {
        // Fetches the profile with the stored token and saves it on a 200 status; other statuses
        // and failures are ignored, so the stored coin balance may stay unchanged.
        String token = (String) SPUtils.get(UIUtils.getContext(), "token", "");
        JSONObject requestJsonBody = JsonUtils.makeJson("token", token);
        HttpHelper.sendPost("myInfo", requestJsonBody, new SuccessCallBack() {

            @Override
            public void onSuccess(ResponseInfo<String> responseResult) {
                if (JsonUtils.getHeadStatusCode(responseResult.result) == 200) {
                    saveUserInfoToLocal(responseResult.result);
                }
            }
        }, new FailureCallBack() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
            }
        });
    }

    /**
     * 保存用户的信息到本地
     *
     * @param infoJson
     */
    protected void saveUserInfoToLocal(String infoJson) {
        // Copies profile fields into preferences one key at a time; a missing key throws at that
        // point, keeping the keys already written and skipping the rest. It also overwrites num,
        // num_id and num_type, the fuel card keys initData reads, with the server's values.
        JSONObject object = JsonUtils.deEncryptJson(infoJson);
        try {
            JSONObject userInfoJsonObj = object.getJSONObject("body").getJSONObject("userinfo");
            SPUtils.put(UIUtils.getContext(), "car_num", userInfoJsonObj.getString("car_num"));
            SPUtils.put(UIUtils.getContext(), "name", userInfoJsonObj.getString("name"));
            // uub is the coin balance that initView reads the next time this screen is created.
            SPUtils.put(UIUtils.getContext(), "uub", userInfoJsonObj.getString("uub"));
            SPUtils.put(UIUtils.getContext(), "car_model", userInfoJsonObj.getString("car_model"));

            // Gender code F and M map to their labels; any other value stores the not-set label.
            if ("F".equals(userInfoJsonObj.getString("gender"))) {
                SPUtils.put(UIUtils.getContext(), "gender", "女");
            } else if ("M".equals(userInfoJsonObj.getString("gender"))) {
                SPUtils.put(UIUtils.getContext(), "gender", "男");
            } else {
                SPUtils.put(UIUtils.getContext(), "gender", "未设置");
            }

            SPUtils.put(UIUtils.getContext(), "buy_car_date", userInfoJsonObj.getString("buy_car_date"));
            SPUtils.put(UIUtils.getContext(), "invit_code", userInfoJsonObj.getString("invit_code"));
            SPUtils.put(UIUtils.getContext(), "head_url", userInfoJsonObj.getString("photo"));
            SPUtils.put(UIUtils.getContext(), "mobile", userInfoJsonObj.getString("mobile"));
            SPUtils.put(UIUtils.getContext(), "money", userInfoJsonObj.getString("money"));
            SPUtils.put(UIUtils.getContext(), "coupans", userInfoJsonObj.getString("coupans"));
            SPUtils.put(UIUtils.getContext(), "save_money", userInfoJsonObj.getString("save_money"));
            SPUtils.put(UIUtils.getContext(), "car_brand", userInfoJsonObj.getString("car_brand"));
            SPUtils.put(UIUtils.getContext(), "car_pailiang", userInfoJsonObj.getString("car_pailiang"));
            SPUtils.put(UIUtils.getContext(), "num_id", userInfoJsonObj.getString("num_id"));
            SPUtils.put(UIUtils.getContext(), "num", userInfoJsonObj.getString("num"));
            SPUtils.put(UIUtils.getContext(), "num_type", userInfoJsonObj.getString("num_type"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initData re-reads the stored cards so that changes made in the card management screens
        // show on return.
        initData();
        // The oilIsEmpty and bankIsEmpty flags reset a row to its unbound prompt and are cleared
        // right away, so each reset applies to one resume only.
        boolean oilCardIsEmpty = (Boolean) SPUtils.get(UIUtils.getContext(), "oilIsEmpty", false);
        boolean bankCardIsEmpty = (Boolean) SPUtils.get(UIUtils.getContext(), "bankIsEmpty", false);
        if (oilCardIsEmpty) {
            mOilCarContent.setText("即时和按月充值,最低88折!");
            mOilCarContent.setTextSize(11);
            mOilCarContent.setTextColor(UIUtils.getResource().getColor(R.color.warn));
            mOilCarTitle.setText("绑定油卡");
            mOilCarWarn.setVisibility(View.INVISIBLE);
            mOilCardNumber.setVisibility(View.INVISIBLE);
            mOilCardNumber.setText("");
            mOilCarNameLogo.setImageResource(R.drawable.logo_horn);
            SPUtils.put(UIUtils.getContext(), "oilIsEmpty", false);

        }
        if (bankCardIsEmpty) {
            mBankCarContent.setText("银行卡也能为您的汽油理财!");
            mBankCarContent.setTextSize(11);
            mBankCarContent.setTextColor(UIUtils.getResource().getColor(R.color.warn));
            mBankCarTitle.setText("绑定银行卡");
            mBankCarWarn.setVisibility(View.INVISIBLE);
            mBankCardNumber.setVisibility(View.INVISIBLE);
            mBankCardNumber.setText("");
            mBankCarNameLogo.setImageResource(R.drawable.logo_horn);
            SPUtils.put(UIUtils.getContext(), "bankIsEmpty", false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Records an analytics event through the Umeng agent every time the screen pauses.
        MobclickAgent.onEvent(this, "wyjy");
    }

    /**
     * 得到最大的抵扣金额
     *
     * @return
     */
    private int getMaxLargessUCount() {
        // Usable coins are the smaller of two caps, each truncated to an int: cut percent of the
        // balance shown in mTotalUcoin, and T_CUT percent of the original price. With 500 coins at
        // cut 10 the first cap is 50; with T_CUT 5 on 300 yuan the second is 15, so 15 is
        // returned. Before the plans load it returns 0.
        int result = 0;
        if (mDiscountInfo != null) {
            int percentTotal = (int) (Double.parseDouble(mDiscountInfo.get(mPager.getCurrentItem()).getCut())
                    * Double.parseDouble(mTotalUcoin.getText().toString()) / 100);
            int maxTotal = (int) (Double.parseDouble(mDiscountInfo.get(mPager.getCurrentItem()).getCutAtMost())
                    * Double.parseDouble(getOriginalPrice()) / 100);
            result = Math.min(percentTotal, maxTotal);
        }
        return result;
    }

}
