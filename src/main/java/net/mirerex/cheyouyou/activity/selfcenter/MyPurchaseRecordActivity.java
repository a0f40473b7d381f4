/*
 * Shows the purchase records screen with two tabs, oil and gasoline, each backed by a fragment
 * that replaces the content of R.id.list. Each fragment is created on first use and reused after
 * that. The tab on show is made unclickable and drawn with the selected background and white text,
 * while the other tab gets the default look, so tapping the active tab does nothing. The oil tab
 * is shown first.
 */
package net.mirerex.cheyouyou.activity.selfcenter;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.activity.BaseActivity;
import net.mirerex.cheyouyou.fragment.PurchaseGasolineRecordFragment;
import net.mirerex.cheyouyou.fragment.PurchaseOilRecordFragment;

/**
 * 我的购买记录Activity
 */
public class MyPurchaseRecordActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTitle;
    private ImageView mBack;
    private TextView mPurchaseOilButton;
    private TextView mPurchaseGasolineButton;
    private FragmentManager mFragmentManager;
    private PurchaseOilRecordFragment mPurchaseOilRecordFragment;
    private PurchaseGasolineRecordFragment mPurchaseGasolineRecordFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_purchase_record);

        mTitle = (TextView) findViewById(R.id.title_text);
        mPurchaseOilButton = (TextView) findViewById(R.id.oil_record);
        mPurchaseGasolineButton = (TextView) findViewById(R.id.gasoline_record);

        mTitle.setText("我的购买记录");//设置标题
        mTitle.setTextColor(Color.BLACK);
        mBack = (ImageView) findViewById(R.id.title_left_btn);
        // 设置图标
        mBack.setImageResource(R.drawable.black_back_arrow_selector);
        /**返回按钮*/
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyPurchaseRecordActivity.this.finish();
            }
        });

        mPurchaseOilButton.setOnClickListener(this);
        // The oil tab starts selected, so it can't be tapped until the gasoline tab is shown.
        mPurchaseOilButton.setClickable(false);
        mPurchaseGasolineButton.setOnClickListener(this);

        mFragmentManager = getSupportFragmentManager();
        // Puts the oil fragment into the container as the first tab; it needs mFragmentManager,
        // set just above.
        showPurchaseOilRecord();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.oil_record:
                showPurchaseOilRecord();
                break;
            case R.id.gasoline_record:
                showPurchaseGasolineRecord();
                break;
            default:
                break;
        }
    }

    /**
     * Swaps in the gasoline fragment, reusing the one made earlier if there is one. It also flips
     * both tabs' clickability and colours so that only the oil tab can be tapped.
     */
    private void showPurchaseGasolineRecord() {
        if (mPurchaseGasolineRecordFragment == null) {
            mPurchaseGasolineRecordFragment = new PurchaseGasolineRecordFragment();
        }

        mPurchaseOilButton.setClickable(true);
        mPurchaseGasolineButton.setClickable(false);

        mFragmentManager.beginTransaction().replace(R.id.list, mPurchaseGasolineRecordFragment).commit();
        mPurchaseOilButton.setBackgroundResource(R.drawable.u_coin_consume_record_bg_default);
        mPurchaseOilButton.setTextColor(getResources().getColor(R.color.record_background));
        mPurchaseGasolineButton.setBackgroundResource(R.drawable.u_coin_income_record_bg_selected);
        mPurchaseGasolineButton.setTextColor(Color.WHITE);
    }

    /**
     * Mirror of showPurchaseGasolineRecord for the oil tab: only the gasoline tab stays tappable,
     * and the oil tab turns white on its selected background.
     */
    private void showPurchaseOilRecord() {
        if (mPurchaseOilRecordFragment == null) {
            mPurchaseOilRecordFragment = new PurchaseOilRecordFragment();
        }

        mPurchaseOilButton.setClickable(false);
        mPurchaseGasolineButton.setClickable(true);

        mFragmentManager.beginTransaction().replace(R.id.list, mPurchaseOilRecordFragment).commit();
        mPurchaseGasolineButton.setBackgroundResource(R.drawable.u_coin_income_record_bg_default);
        mPurchaseGasolineButton.setTextColor(getResources().getColor(R.color.record_background));
        mPurchaseOilButton.setBackgroundResource(R.drawable.u_coin_consume_record_bg_selected);
        mPurchaseOilButton.setTextColor(Color.WHITE);
    }
}
