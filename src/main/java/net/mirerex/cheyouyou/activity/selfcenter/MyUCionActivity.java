/*
 * Shows the user's U-coin balance, read once from SPUtils under the key "uub" with "0" as the
 * default. Below it are two record tabs, consumption and income, each a fragment placed into
 * R.id.u_coin_record_list. onClick routes the info icon to a rules dialog and each tab button to
 * its show method. Each fragment is created on first use and reused; the tab on show is made
 * unclickable and highlighted while the other reverts to its default look. The consumption tab is
 * shown first.
 */
package net.mirerex.cheyouyou.activity.selfcenter;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.activity.BaseActivity;
import net.mirerex.cheyouyou.domain.UCoinRecordModel;
import net.mirerex.cheyouyou.fragment.UCoinConsumeRecordFragment;
import net.mirerex.cheyouyou.fragment.UCoinIncomeRecordFragment;
import net.mirerex.cheyouyou.utils.SPUtils;

/**
 * 我的U币Activity
 */
public class MyUCionActivity extends BaseActivity implements View.OnClickListener {
    private List<UCoinRecordModel.UCoinRecordInfo> mConsumRecords;
    private UCoinConsumeRecordFragment mConsumeRecord;
    private UCoinIncomeRecordFragment mIncomeRecord;
    private FragmentManager mfm;
    private ImageView mRecordInfo;
    private TextView mConsumeButton;
    private TextView mIncomeButton;
    private TextView mTitle;
    private ImageView mBack;
    private TextView mUCoinCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        setContentView(R.layout.activity_my_u_coin);

        mTitle = (TextView) findViewById(R.id.title_text);
        mTitle.setText("我的U币");//设置标题
        mTitle.setTextColor(Color.BLACK);
        mBack = (ImageView) findViewById(R.id.title_left_btn);
        // 设置图标
        mBack.setImageResource(R.drawable.black_back_arrow_selector);
        /**返回按钮*/
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyUCionActivity.this.finish();
            }
        });

        mRecordInfo = (ImageView) findViewById(R.id.record_info);
        mConsumeButton = (TextView) findViewById(R.id.consume_record);
        mIncomeButton = (TextView) findViewById(R.id.income_record);
        mUCoinCount = (TextView) findViewById(R.id.u_coin_count);

        // The stored value is cast to String, so it must be saved as a string. The count isn't
        // read again while the screen stays open.
        mUCoinCount.setText((String) SPUtils.get(MyUCionActivity.this, "uub", "0"));
        mRecordInfo.setOnClickListener(this);
        mConsumeButton.setOnClickListener(this);
        // The consumption tab starts selected and can't be tapped until the income tab is shown.
        mConsumeButton.setClickable(false);
        mIncomeButton.setOnClickListener(this);

        mfm = getSupportFragmentManager();
        showConsumeRecord();
    }

    public List<UCoinRecordModel.UCoinRecordInfo> getConsumeRecords() {
        return mConsumRecords;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.record_info:
                showRecordRulesInfo();
                break;
            case R.id.consume_record:
                showConsumeRecord();
                break;
            case R.id.income_record:
                showIncomeRecord();
                break;
            default:
                break;
        }
    }

    /**
     * Opens a dialog built from the dialog_about_uucoin layout. The confirm button has no
     * listener, so pressing it only dismisses the dialog.
     */
    private void showRecordRulesInfo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setPositiveButton("确定", null);
        builder.setView(View.inflate(this, R.layout.dialog_about_uucoin, null));

        builder.create().show();
    }

    /**
     * Swaps the income fragment into the record container and leaves only the consumption tab
     * tappable. The consumption tab gets its default background and record colour, and the income
     * tab turns white on its selected background.
     */
    private void showIncomeRecord() {
        if (mIncomeRecord == null) {
            mIncomeRecord = new UCoinIncomeRecordFragment();
        }

        mConsumeButton.setClickable(true);
        mIncomeButton.setClickable(false);

        mfm.beginTransaction().replace(R.id.u_coin_record_list, mIncomeRecord).commit();
        mConsumeButton.setBackgroundResource(R.drawable.u_coin_consume_record_bg_default);
        mConsumeButton.setTextColor(getResources().getColor(R.color.record_background));
        mIncomeButton.setBackgroundResource(R.drawable.u_coin_income_record_bg_selected);
        mIncomeButton.setTextColor(Color.WHITE);
    }

    /**
     * Reverse of showIncomeRecord. initView calls it only after mfm is set, which the transaction
     * needs.
     */
    private void showConsumeRecord() {
        if (mConsumeRecord == null) {
            mConsumeRecord = new UCoinConsumeRecordFragment();
        }

        mConsumeButton.setClickable(false);
        mIncomeButton.setClickable(true);

        mfm.beginTransaction().replace(R.id.u_coin_record_list, mConsumeRecord).commit();
        mIncomeButton.setBackgroundResource(R.drawable.u_coin_income_record_bg_default);
        mIncomeButton.setTextColor(getResources().getColor(R.color.record_background));
        mConsumeButton.setBackgroundResource(R.drawable.u_coin_consume_record_bg_selected);
        mConsumeButton.setTextColor(Color.WHITE);
    }
}
