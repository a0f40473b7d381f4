/*
 * Shows the result of a purchase from intent extras: the product name, one row per variant with a
 * nonzero count, the U-coins earned, the order number and the total paid. Counts arrive as strings
 * under "firs_good_count" and "second_good_count" and are parsed for each row, while the total
 * arrives ready-made in "total_price_count" and is only reformatted. The buttons lead to
 * oil-change booking, sharing, or the home screen.
 */
package net.mirerex.cheyouyou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.domain.BrandGoodsModel;
import net.mirerex.cheyouyou.utils.FormatUtils;
import net.mirerex.cheyouyou.utils.ShareUtils;
import net.mirerex.cheyouyou.utils.UIUtils;

/**
 * 订单状态页面
 *
 */
public class OrderlPayStatusActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTitleText;
    private ImageView mTitleLeftBtn;
    private TextView mOilType;
    private RelativeLayout mFirstOil;
    private TextView mPriceFirstOil;
    private TextView mAmountFirstOil;
    private RelativeLayout mSecondOil;
    private TextView mPriceSecondOil;
    private TextView mAmountSecondOil;
    private TextView mPayPrice;
    private TextView mReceiveUb;
    private TextView mOrderNumberText;
    private Button mChangeOil;
    private RelativeLayout mShare;
    private Button mReturnHome;
    private Intent mIntent;
    /**
     * Product passed in as "goods_info"; its list holds one or two variants, in the same order as
     * the two counts.
     */
    private BrandGoodsModel.BrandGoodsInfo mGoodsinfo;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
        setContentView(R.layout.activity_order_pay_status);

        mTitleText = (TextView) findViewById(R.id.title_text);
        mTitleLeftBtn = (ImageView) findViewById(R.id.title_left_btn);
        mOilType = (TextView) findViewById(R.id.oil_type);
        mFirstOil = (RelativeLayout) findViewById(R.id.first_oil);
        mPriceFirstOil = (TextView) findViewById(R.id.price_first_oil);
        mAmountFirstOil = (TextView) findViewById(R.id.amount_first_oil);
        mSecondOil = (RelativeLayout) findViewById(R.id.second_oil);
        mPriceSecondOil = (TextView) findViewById(R.id.price_second_oil);
        mAmountSecondOil = (TextView) findViewById(R.id.amount_second_oil);
        mPayPrice = (TextView) findViewById(R.id.pay_price_text);
        mReceiveUb = (TextView) findViewById(R.id.receive_ub_text);
        mOrderNumberText = (TextView) findViewById(R.id.order_number_text);
        mChangeOil = (Button) findViewById(R.id.change_oil);
        mShare = (RelativeLayout) findViewById(R.id.share);
        mReturnHome = (Button) findViewById(R.id.return_home);
        
        mChangeOil.setOnClickListener(this);
        mShare.setOnClickListener(this);
        mReturnHome.setOnClickListener(this);
        mTitleLeftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }

    private void initData() {
        mTitleText.setText("购买状态");
        mTitleText.setTextColor(UIUtils.getResource().getColor(R.color.coupons_text));
        mTitleLeftBtn.setImageResource(R.drawable.black_back_arrow_selector);
        // Local running sum of U-coins from the visible rows only, so a row whose count is "0"
        // adds nothing.
        int mReceiveUbCount = 0;
        mGoodsinfo = (BrandGoodsModel.BrandGoodsInfo) getIntent().getSerializableExtra("goods_info");
        mOilType.setText(mGoodsinfo.G_NAME);
        // A count of exactly "0" hides the row; any other value must parse as an integer.
        if ("0".equals(getIntent().getStringExtra("firs_good_count"))) {
        	mFirstOil.setVisibility(View.GONE);
		}else {
			mFirstOil.setVisibility(View.VISIBLE);
			// The row price is unit price times count, as money with two decimals.
			mPriceFirstOil.setText("¥"+ FormatUtils.doubleFormat(Double.parseDouble(mGoodsinfo.list.get(0).getG_PRICE())*Integer.parseInt(getIntent().getStringExtra("firs_good_count"))));
			mAmountFirstOil.setText(mGoodsinfo.list.get(0).getG_SPEC()+"L/桶×"+getIntent().getStringExtra("firs_good_count"));
			// E.g. a U-coin value of 5 per barrel with a count of 3 adds 15.
			mReceiveUbCount += Integer.parseInt(mGoodsinfo.list.get(0).getG_UUB()) * Integer.parseInt(getIntent().getStringExtra("firs_good_count"));
		}
        
        // The second row is read only when a second variant exists; otherwise it stays hidden
        // whatever "second_good_count" holds.
        if (mGoodsinfo.list.size() == 2) {
        	if ("0".equals(getIntent().getStringExtra("second_good_count"))) {
        		mSecondOil.setVisibility(View.GONE);
			}else {
				mSecondOil.setVisibility(View.VISIBLE);
				mPriceSecondOil.setText("¥"+ FormatUtils.doubleFormat(Double.parseDouble(mGoodsinfo.list.get(1).getG_PRICE())*Integer.parseInt(getIntent().getStringExtra("second_good_count"))));
				mAmountSecondOil.setText(mGoodsinfo.list.get(1).getG_SPEC()+"L/桶×"+getIntent().getStringExtra("second_good_count"));
				mReceiveUbCount += Integer.parseInt(mGoodsinfo.list.get(1).getG_UUB()) * Integer.parseInt(getIntent().getStringExtra("second_good_count"));
			}
		}else {
			mSecondOil.setVisibility(View.GONE);
		}
        
        String mOrderNumber = getIntent().getStringExtra("order_number");
        
        mReceiveUb.setText(mReceiveUbCount+"个");
        mOrderNumberText.setText(mOrderNumber);
        // The total is taken from the extra as it is, not summed from the rows, and then
        // reformatted.
        mPayPrice.setText("¥" + FormatUtils.doubleFormat(Double.parseDouble(getIntent().getStringExtra("total_price_count"))));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_oil:
                // The booking screen gets a "change_oil" marker extra, and this screen is closed
                // so that back does not return here.
                mIntent = new Intent(OrderlPayStatusActivity.this, MaintainAppointmentActivity.class);
                mIntent.putExtra("change_oil", "change_oil");
                startActivity(mIntent);
                finish();
                break;
            case R.id.share:
            	ShareUtils.openShare(OrderlPayStatusActivity.this, 1);
                break;
            case R.id.return_home:
                // Home is opened without finishing this screen.
                mIntent = new Intent(OrderlPayStatusActivity.this, MainActivity.class);
                startActivity(mIntent);
                break;
            default:
                break;
        }

    }

}
