/*
 * Builds an order from a product and a required oil volume passed in the intent, splits that
 * volume into 4-litre and 1-litre barrels, and lets the user adjust barrel counts for one or two
 * product variants before submitting. The working state lives in the on-screen TextViews: every
 * recalculation parses the unit price, U-coin value and count back out of the views, so initView
 * must run before initData, and caculateOilVolume before the product is bound. Each count change
 * rewrites the total price, the U-coin total and the savings label together. Submission checks the
 * total, the agreement checkbox and the login token before forwarding the counts as strings.
 */
package net.mirerex.cheyouyou.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.domain.BrandGoodsModel;
import net.mirerex.cheyouyou.utils.BitmapHelper;
import net.mirerex.cheyouyou.utils.FormatUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;

/**
 * 订单详情页面
 * 
 */
public class OrderDetailsActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView mBack;
	private TextView mTitle;
	private ImageView mFirstGoodsImg;
	private TextView mReceiveUb;
	private TextView mSaveMoney;
	private TextView mPriceCount;
	/**
	 * Price of the first row's barrels as of the last first-row adjustment; only addGoodsCount and
	 * minusGoodsCount write it.
	 */
	private double mFirstTotalCount;
	private CheckBox mCheckBox;
	private Button mSubmit;
	private int mReceiveFirstUbCount;// 购买第一种油获得的优币总数
	private int mReceiveUbCount;
	private TextView mOilVolumeNumber;
	/**
	 * Parsed once from the "oil_volume" intent extra; it drives both the barrel split and the
	 * first row's starting count.
	 */
	private int mOilVolume;// 用户经过计算后需要的总油量
	private double mPayPrice;// 用户实际花费的金钱，即总价
	/**
	 * Litres left over after whole 4-litre barrels, 0 to 3; e.g. 10 L gives 2.
	 */
	private int mOneLiterCount;
	/**
	 * Whole 4-litre barrels in mOilVolume; e.g. 10 L gives 2, and 8 L also gives 2.
	 */
	private int mFourLiterCount;
	/**
	 * Reused for whichever screen submission opens, either login or order confirmation.
	 */
	private Intent mIntent;
	public static final String EXPRESS = "1";
	public static final String EXCHANGE = "2";
	private TextView mUserProtocol;

	private View mSecondGoods;
	private ImageView mSecondGoodsImg;
	private TextView mSecondGoodsName;
	private TextView mSecondSinglePrice;
	private TextView mSecondOrderAdd;
	private TextView mSecondOrderMinus;
	private TextView mSecondPurchaseCount;
	private TextView mSecondUuCount;
	/**
	 * Second row's price and U-coins as of the last second-row adjustment; only that row's add and
	 * minus handlers set them.
	 */
	private double mSecondTotalCount;
	private int mReceiveSecondUbCount;
	private TextView mOilVolumeText;
	private TextView mFirstMinus;
	private TextView mFirstAdd;
	private TextView mFirstGoodsName;
	private TextView mFirstSinglePrice;
	private TextView mFirstPurchaseCount;
	private TextView mFirstUuCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Order matters: initData writes into the views found here and then reads numbers back
		// from them.
		initView();
		initData();

	}

	private void initView() {
		setContentView(R.layout.activity_detail_order);
		mBack = (ImageView) findViewById(R.id.title_left_btn);
		mTitle = (TextView) findViewById(R.id.title_text);
		mOilVolumeNumber = (TextView) findViewById(R.id.oil_volume_text);
		
		// Both rows use the same item layout, so each child is looked up inside its own container
		// to get that row's view rather than the first match.
		mFirstMinus = (TextView) findViewById(R.id.order_info_one).findViewById(R.id.minus);
		mFirstAdd = (TextView) findViewById(R.id.order_info_one).findViewById(R.id.add);
		mFirstGoodsImg = (ImageView) findViewById(R.id.order_info_one).findViewById(R.id.icon_oil);
		mFirstPurchaseCount = (TextView) findViewById(R.id.order_info_one).findViewById(R.id.purchase_count);
		mFirstSinglePrice = (TextView) findViewById(R.id.order_info_one).findViewById(R.id.price);
		mFirstUuCount = (TextView) findViewById(R.id.order_info_one).findViewById(R.id.uu_count);
		mFirstGoodsName = (TextView) findViewById(R.id.order_info_one).findViewById(R.id.oil_type_name);
		
		mSecondGoods = findViewById(R.id.order_info_two);
		mSecondGoodsImg = (ImageView) findViewById(R.id.order_info_two).findViewById(R.id.icon_oil);
		mSecondOrderAdd = (TextView) findViewById(R.id.order_info_two).findViewById(R.id.add);
		mSecondOrderMinus = (TextView) findViewById(R.id.order_info_two).findViewById(R.id.minus);
		mSecondPurchaseCount = (TextView) findViewById(R.id.order_info_two).findViewById(R.id.purchase_count);
		mSecondSinglePrice = (TextView) findViewById(R.id.order_info_two).findViewById(R.id.price);
		mSecondUuCount = (TextView) findViewById(R.id.order_info_two).findViewById(R.id.uu_count);
		mSecondGoodsName = (TextView) findViewById(R.id.order_info_two).findViewById(R.id.oil_type_name);
		
		mReceiveUb = (TextView) findViewById(R.id.receive_ub);
		mSaveMoney = (TextView) findViewById(R.id.save_money);
		mPriceCount = (TextView) findViewById(R.id.price_count);
		mSubmit = (Button) findViewById(R.id.submit_btn);
		
		// This is the same view id as mOilVolumeNumber, so the stored volume shown here is
		// replaced by the intent's volume in initData.
		mOilVolumeText = (TextView) findViewById(R.id.oil_volume_text);
		mOilVolumeText.setText((String) SPUtils.get(this, "oil_volume", "")	+ "L");

		mTitle.setText("订单详情");
		mTitle.setTextColor(Color.BLACK);
		mCheckBox = (CheckBox) findViewById(R.id.cb_user_protocol);
		mUserProtocol = (TextView) findViewById(R.id.user_protocol);
		mUserProtocol.setText(Html.fromHtml("<font color = '#a4a4a4'>我已阅读并同意</font><font color = '#0078ff'>《服务协议》</font>"));
		mUserProtocol.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderDetailsActivity.this,
						UserProtocolActivity.class);
				intent.putExtra("title", "服务协议");
				intent.putExtra("protocol_url",
						"http://api.vendor.example/api/buy_deal.html");
				startActivity(intent);
			}
		});
		mBack.setImageResource(R.drawable.black_back_arrow_selector);

		// Only the first row's add and minus go through onClick; the second row shares those view
		// ids, so it gets its own listeners instead of being routed to the first row's handlers.
		mFirstMinus.setOnClickListener(this);
		mFirstAdd.setOnClickListener(this);
		mSecondOrderAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addSecondGoodsCount();
			}
		});
		mSecondOrderMinus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				minusSecondGoodsCount();
			}
		});
		mSubmit.setOnClickListener(this);
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initData() {
		Intent intent = getIntent();
		BrandGoodsModel.BrandGoodsInfo info = (BrandGoodsModel.BrandGoodsInfo) intent.getSerializableExtra("goods_info");
		// The extra must be an integer string, otherwise parseInt throws NumberFormatException
		// while the screen is being created.
		mOilVolume = Integer.parseInt(intent.getStringExtra("oil_volume"));
		mOilVolumeNumber.setText(mOilVolume + "L");

		// Must come before initData(info), which reads the barrel counts this sets.
		caculateOilVolume(mOilVolume);
		
		initData(info);
	}

	/**
	 * With one variant, only the first row shows and the second count is forced to "0" so later
	 * totals ignore it. With two variants, each row's starting count comes from its own spec: 1 L
	 * barrels take mOneLiterCount and 4 L barrels take mFourLiterCount.
	 */
	private void initData(BrandGoodsModel.BrandGoodsInfo info) {
		
		if (info.list.size() == 1) {
			mSecondGoods.setVisibility(View.GONE);
			mSecondPurchaseCount.setText("0");
			mFirstGoodsName.setText(info.G_NAME+"/"+info.list.get(0).getG_SPEC()+"L");
			mFirstSinglePrice.setText(info.list.get(0).getG_PRICE());
			mFirstUuCount.setText(info.list.get(0).getG_UUB());
			BitmapHelper.getBitmapUtils().display(mFirstGoodsImg, info.G_PHOTO);
			if ("1".equals(info.list.get(0).getG_SPEC())) {
				// A lone 1 L variant covers the whole volume at one barrel per litre.
				mFirstPurchaseCount.setText(mOilVolume + "");
			}else if("4".equals(info.list.get(0).getG_SPEC())){
				// A lone 4 L variant rounds up; e.g. 10 L gives 2 whole barrels plus one, so 3.
				if (mOilVolume % 4 ==0) {
					mFirstPurchaseCount.setText(mFourLiterCount+"");
				}else {
					mFirstPurchaseCount.setText((mFourLiterCount+1)+"");
				}
			}
		}else {
			mSecondGoods.setVisibility(View.VISIBLE);
			mFirstGoodsName.setText(info.G_NAME+"/"+info.list.get(0).getG_SPEC()+"L");
			mFirstSinglePrice.setText(info.list.get(0).getG_PRICE());
			mFirstUuCount.setText(info.list.get(0).getG_UUB());
			BitmapHelper.getBitmapUtils().display(mFirstGoodsImg, info.G_PHOTO);
			if ("1".equals(info.list.get(0).getG_SPEC())) {
				mFirstPurchaseCount.setText(mOneLiterCount+"");
			}else if("4".equals(info.list.get(0).getG_SPEC())){
				mFirstPurchaseCount.setText(mFourLiterCount+"");
			}
			
			mSecondGoodsName.setText(info.G_NAME+"/"+info.list.get(1).getG_SPEC()+"L");
			mSecondSinglePrice.setText(info.list.get(1).getG_PRICE());
			mSecondUuCount.setText(info.list.get(1).getG_UUB());
			BitmapHelper.getBitmapUtils().display(mSecondGoodsImg, info.G_PHOTO);
			if ("1".equals(info.list.get(1).getG_SPEC())) {
				mSecondPurchaseCount.setText(mOneLiterCount+"");
			}else if("4".equals(info.list.get(1).getG_SPEC())){
				mSecondPurchaseCount.setText(mFourLiterCount+"");
			}
		}
		
		// Totals are recomputed from the strings just written to the views; if a spec matched
		// neither branch, that count keeps the view's existing text.
		if (mSecondGoods.getVisibility() == View.GONE) {
			mPayPrice = Double.parseDouble(mFirstSinglePrice
					.getText().toString())
					* Integer.parseInt(mFirstPurchaseCount.getText().toString());
			mReceiveUbCount = Integer.parseInt(mFirstUuCount.getText()
					.toString())
					* Integer.parseInt(mFirstPurchaseCount.getText()
							.toString());
		}else {
			// E.g. 2 barrels at 100.0 plus 2 barrels at 30.0 gives 260.0.
			mPayPrice = Double.parseDouble(mFirstSinglePrice
					.getText().toString())
					* Integer.parseInt(mFirstPurchaseCount.getText().toString()) + Double.parseDouble(mSecondSinglePrice.getText().toString()) * Integer.parseInt(mSecondPurchaseCount.getText().toString());
			mReceiveUbCount = Integer.parseInt(mFirstUuCount.getText()
					.toString())
					* Integer.parseInt(mFirstPurchaseCount.getText()
							.toString()) + Integer.parseInt(mSecondUuCount.getText().toString()) * Integer.parseInt(mSecondPurchaseCount.getText().toString());
		}
		mPriceCount.setText(FormatUtils.doubleFormat(mPayPrice));
		mReceiveUb.setText("获赠U币：" + (mReceiveUbCount) + "个");
		// The savings label shows the U-coin total as a money amount, the same number as the line
		// above.
		mSaveMoney.setText("(合计节省¥" + (mReceiveUbCount) + ")");
	}

	/*
	 * 计算几升是几桶
	 */
	private void caculateOilVolume(int oilVolume) {
		// Splits litres into barrels; e.g. 8 gives 2 four-litre and 0 one-litre, while 10 gives 2
		// and 2 (10 % 4 = 2, then (10 - 2) / 4 = 2).
		if (oilVolume % 4 == 0) {
			mFourLiterCount = oilVolume / 4;
			mOneLiterCount = 0;
		} else {
			mOneLiterCount = oilVolume % 4;
			mFourLiterCount = ((oilVolume - mOneLiterCount) / 4);
		}
	}

	/**
	 * Decrements the second row without going below 0, then rebuilds the grand totals from the
	 * first row's current view values plus the new second-row totals.
	 */
	protected void minusSecondGoodsCount() {
		int purchaseCount = Integer.parseInt(mSecondPurchaseCount.getText()
				.toString());
		purchaseCount--;
		if (purchaseCount <= 0) {
			purchaseCount = 0;
		}
		mSecondPurchaseCount.setText(purchaseCount + "");
		mSecondTotalCount = purchaseCount * Double.parseDouble(mSecondSinglePrice.getText().toString());
		mReceiveSecondUbCount = Integer.parseInt(mSecondUuCount.getText().toString()) * purchaseCount;
		mPayPrice = Double.parseDouble(mFirstSinglePrice
				.getText().toString())
				* Integer.parseInt(mFirstPurchaseCount.getText().toString()) + mSecondTotalCount;
		mReceiveUbCount = Integer.parseInt(mFirstUuCount.getText()
				.toString())
				* Integer.parseInt(mFirstPurchaseCount.getText()
						.toString()) + mReceiveSecondUbCount;
		mPriceCount.setText(FormatUtils.doubleFormat(mPayPrice));
		mReceiveUb.setText("获赠U币：" + (mReceiveUbCount) + "个");
		mSaveMoney.setText("(合计节省¥" + (mReceiveUbCount) + ")");
		
	}

	/**
	 * Same recalculation as minusSecondGoodsCount, with no upper bound on the count.
	 */
	protected void addSecondGoodsCount() {
		int purchaseCount = Integer.parseInt(mSecondPurchaseCount.getText()
				.toString());
		purchaseCount++;
		mSecondPurchaseCount.setText(purchaseCount + "");
		
		mSecondTotalCount = purchaseCount * Double.parseDouble(mSecondSinglePrice.getText().toString());
		mReceiveSecondUbCount = Integer.parseInt(mSecondUuCount.getText().toString()) * purchaseCount;
		mPayPrice = Double.parseDouble(mFirstSinglePrice
				.getText().toString())
				* Integer.parseInt(mFirstPurchaseCount.getText().toString()) + mSecondTotalCount;
		mReceiveUbCount = Integer.parseInt(mFirstUuCount.getText()
				.toString())
				* Integer.parseInt(mFirstPurchaseCount.getText()
						.toString()) + mReceiveSecondUbCount;
		mPriceCount.setText(FormatUtils.doubleFormat(mPayPrice));
		mReceiveUb.setText("获赠U币：" + (mReceiveUbCount) + "个");
		mSaveMoney.setText("(合计节省¥" + (mReceiveUbCount) + ")");
	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.minus:
			minusGoodsCount();
			break;
		case R.id.add:
			addGoodsCount();
			break;
		case R.id.submit_btn://确认并提交订单
			
			// The displayed total is parsed back here, so submitting needs at least one barrel
			// with a positive price.
			if (Double.parseDouble(mPriceCount.getText().toString()) > 0) {
				if (mCheckBox.isChecked()) {
					String token = (String) SPUtils.get(UIUtils.getContext(),
							"token", "");
					// Without a token the login screen opens and is given the confirmation class
					// name under "intent_activity"; the same extras are attached either way.
					if (TextUtils.isEmpty(token)) {// 如果用户还未登录，则跳转到登录页面进行登录
						mIntent = new Intent(UIUtils.getContext(),
								LoginActivity.class);
						mIntent.putExtra("intent_activity",
								OrderConfirmActivity.class.getName());
					} else {
						mIntent = new Intent(OrderDetailsActivity.this,
								OrderConfirmActivity.class);
					}
					// Counts and total are sent as the displayed strings; the "firs_good_count"
					// key spelling matches what the pay status screen reads.
					mIntent.putExtra("goods_info", getIntent().getSerializableExtra("goods_info"));
					mIntent.putExtra("firs_good_count", mFirstPurchaseCount.getText().toString());
					mIntent.putExtra("second_good_count", mSecondPurchaseCount.getText().toString());
					mIntent.putExtra("total_price_count", mPriceCount.getText().toString());
					startActivity(mIntent);
				} else {
					ToastUtils.showSafeTost(UIUtils.getContext(), "请勾选用户协议");
				}
			}else {
				ToastUtils.showSafeTost(UIUtils.getContext(), "请选择正确的商品数目");
			}
			
			break;
		default:
			break;
		}
	}

	/**
	 * Increments the first row with no upper bound; the second row is added in only when it is
	 * visible, which is how single-variant orders are told apart.
	 */
	private void addGoodsCount() {
		int purchaseCount = Integer.parseInt(mFirstPurchaseCount.getText()
				.toString());
		purchaseCount++;
		mFirstPurchaseCount.setText(purchaseCount + "");

		mFirstTotalCount = purchaseCount
				* Double.parseDouble(mFirstSinglePrice.getText().toString());
		mReceiveFirstUbCount = Integer.parseInt(mFirstUuCount.getText()
				.toString()) * purchaseCount;
		if (mSecondGoods.getVisibility() == View.GONE) {// 第二种油状态为隐藏
			mPayPrice = mFirstTotalCount;
			mReceiveUbCount = mReceiveFirstUbCount;
		} else {
			mPayPrice = mFirstTotalCount + Double.parseDouble(mSecondSinglePrice
						.getText().toString())
						* Integer.parseInt(mSecondPurchaseCount.getText()
								.toString());
			mReceiveUbCount = mReceiveFirstUbCount + Integer.parseInt(mSecondUuCount.getText().toString()) * Integer.parseInt(mSecondPurchaseCount.getText().toString());
		}
		mPriceCount.setText(FormatUtils.doubleFormat(mPayPrice));
		mReceiveUb.setText("获赠U币：" + (mReceiveUbCount) + "个");
		mSaveMoney.setText("(合计节省¥" + (mReceiveUbCount) + ")");
	}

	/**
	 * Like addGoodsCount but clamps at 0, so pressing minus again at 0 leaves the count at 0 and
	 * the totals unchanged.
	 */
	private void minusGoodsCount() {
		int purchaseCount = Integer.parseInt(mFirstPurchaseCount.getText()
				.toString());
		purchaseCount--;
		if (purchaseCount <= 0) {
			purchaseCount = 0;
		}
		mFirstPurchaseCount.setText(purchaseCount + "");

		mFirstTotalCount = purchaseCount
				* Double.parseDouble(mFirstSinglePrice.getText().toString());
		mReceiveFirstUbCount = Integer.parseInt(mFirstUuCount.getText()
				.toString()) * purchaseCount;
		if (mSecondGoods.getVisibility() == View.GONE) {// 第二种油状态为隐藏
			mPayPrice = mFirstTotalCount;
			mReceiveUbCount = mReceiveFirstUbCount;
		} else {
			mPayPrice = mFirstTotalCount + Double.parseDouble(mSecondSinglePrice.getText().toString())
								* Integer.parseInt(mSecondPurchaseCount.getText()
										.toString());
			mReceiveUbCount = mReceiveFirstUbCount + Integer.parseInt(mSecondUuCount.getText().toString()) * Integer.parseInt(mSecondPurchaseCount.getText().toString());
		}

		mPriceCount.setText(FormatUtils.doubleFormat(mPayPrice));
		mReceiveUb.setText("获赠U币：" + (mReceiveUbCount) + "个");
		mSaveMoney.setText("(合计节省¥" + (mReceiveUbCount) + ")");
	}

}
