/*
 * Displays the receipt for a completed scan payment from the ScanPayInfo passed under "params",
 * the extra that ScanToPayActivity sets on success. initView finds and sets up the views; initData
 * then fills them and writes the returned balance to shared preferences under "uub". The confirm
 * button and the back arrow both just finish the screen.
 */
package net.mirerex.cheyouyou.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.domain.ScanPayInfo;
import net.mirerex.cheyouyou.utils.SPUtils;

/**
 * 付费成功页
 */
public class ScanToPayResultActivity extends BaseActivity {

	private ImageView mIv;
	private TextView mPayResult;
	private LinearLayout mServiceInfo;
	private TextView mServiceName;
	private TextView mScanPay;
	private TextView mUuCount;
	private LinearLayout mOrderInfo;
	private TextView mOrderNumber;
	private TextView mShopName;
	private LinearLayout mPayDate;
	private TextView mDateInfo;
	private TextView mISee;
	private ImageView mBack;
	private TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
		// Must follow initView, because refreshData writes into views that are found there.
		initData();
	}

	private void initView() {
		setContentView(R.layout.activity_scan_pay_result);

		mBack = (ImageView) findViewById(R.id.title_left_btn);
		mBack.setImageResource(R.drawable.black_back_arrow_selector);
		mIv = (ImageView) findViewById(R.id.iv_pay_image);
		mPayResult = (TextView) findViewById(R.id.pay_result);
		mServiceName = (TextView) findViewById(R.id.service_name);
		mScanPay = (TextView) findViewById(R.id.scan_pay);
		mUuCount = (TextView) findViewById(R.id.uu_count);
		mDateInfo = (TextView) findViewById(R.id.date_info);
		mOrderNumber = (TextView) findViewById(R.id.number);
		mShopName = (TextView) findViewById(R.id.shop_name);

		mServiceInfo = (LinearLayout) findViewById(R.id.ll_service_info);
		mOrderInfo = (LinearLayout) findViewById(R.id.ll_order_number);
		mPayDate = (LinearLayout) findViewById(R.id.ll_pay_date);

		mTitle = (TextView) findViewById(R.id.title_text);
		mTitle.setTextColor(Color.BLACK);
		mTitle.setText("扫码支付");

		mISee = (TextView) findViewById(R.id.i_see);
		mISee.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 关闭当前页面
				finish();
			}
		});

		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initData() {
		refreshData((ScanPayInfo) getIntent()
				.getSerializableExtra("params"));
	}

	/**
	 * Values are copied as strings without formatting. An empty or null merchant is shown as a
	 * single space so that the shop row is never blank.
	 */
	protected void refreshData(ScanPayInfo scanPayInfo) {
		mServiceName.setText(scanPayInfo.getProject());
		mScanPay.setText(scanPayInfo.getPayment());
		mUuCount.setText(scanPayInfo.getPrice());
		mDateInfo.setText(scanPayInfo.getPay_time());
		mOrderNumber.setText(scanPayInfo.getOrder_sn());
		mShopName.setText(TextUtils.isEmpty(scanPayInfo.getMerchant()) ? " "
				: scanPayInfo.getMerchant());

		// The stored balance is replaced whenever this page opens, using whatever getData
		// produced, including an unset value if parsing had failed.
		SPUtils.put(this, "uub", scanPayInfo.getUub());
	}
}
