/*
 * Shows the bank card details passed in the launching intent. When the add button is tapped, it
 * posts a "bankManage" request with the stored token, the card's bank id and actions "add".
 * initView must run before initData, which writes the extras into the views. On a 200 head status
 * the screen shows a success toast, stores the card number, name and id in SPUtils when first_card
 * is "1", and finishes. Any other status, or a network failure, leaves it open after a toast.
 */
package net.mirerex.cheyouyou.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;

import org.json.JSONObject;

public class ConfirmBankCardInfoActivity extends BaseActivity implements View.OnClickListener {

    private String firstCard;
    private TextView mTitle;
    private ImageView mBack;
    private TextView mAdd;
    private TextView mUserName;
    private TextView mCarNum;
    private TextView mCompanyName;
    private String mBankNumber;
    private String mBankName;
    private String mID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initData() {
        Intent mIntent = getIntent();
        // Both the company name view and mBankName come from the same "bank_name_info" extra.
        mCompanyName.setText(mIntent.getStringExtra("bank_name_info"));
        mBankNumber = mIntent.getStringExtra("bank_num_info");
        // formatCardNumber throws on a null number, so the launching intent must supply
        // "bank_num_info".
        mCarNum.setText(formatCardNumber(mBankNumber));
        mBankName = mIntent.getStringExtra("bank_name_info");
        mUserName.setText(mIntent.getStringExtra("bank_user_name_info"));
        firstCard = mIntent.getStringExtra("first_card");
        mID = mIntent.getStringExtra("bank_id");

    }

    /***
     * 处理银行卡格式
     * @param carNumber
     * @return
     */
    private String formatCardNumber(String carNumber) {
        // Appends a space after every run of four digits that does not end the string, so the last
        // group gets none. "1234567890123456" becomes "1234 5678 9012 3456", and an 18-digit
        // number ends in a group of two, as in "... 3456 78".
        return carNumber.replaceAll("\\d{4}(?!$)", "$0 ");
    }

    private void initView() {
        setContentView(R.layout.activity_confirm_bank_card_info);
        mTitle = (TextView) findViewById(R.id.title_text);
        mBack = (ImageView) findViewById(R.id.title_left_btn);
        mTitle.setText("确认信息");
        mTitle.setTextColor(Color.BLACK);
        mBack.setImageResource(R.drawable.black_back_arrow_selector);
        mAdd = (TextView) findViewById(R.id.add);
        mUserName = (TextView) findViewById(R.id.name);
        mCarNum = (TextView) findViewById(R.id.car_num);
        mCompanyName = (TextView) findViewById(R.id.company_name);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mAdd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add:
                // The progress dialog is dismissed in both callbacks of requestService.
                DialogUtils.showProcessDialog(this, "正在提交..");
                requestService(mID);
                break;
        }
    }

    private void requestService(final String mID) {
        JSONObject requestJsonBody = JsonUtils.makeJson("token", (String) SPUtils.get(this, "token", ""), "bankId", mID, "actions", "add");
        HttpHelper.sendPost("bankManage", requestJsonBody,
                new HttpHelper.SuccessCallBack() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseResult) {
                        DialogUtils.dismissProcessDialog();
                        if (200 ==JsonUtils.getHeadStatusCode(responseResult.result)) {
                            ToastUtils.showSafeTost(UIUtils.getContext(), "添加成功！");
                            // Comparing with the literal first avoids a NullPointerException when
                            // the "first_card" extra was absent.
                            if("1".equals(firstCard)){
                                SPUtils.put(UIUtils.getContext(),"banknum",mBankNumber);
                                SPUtils.put(UIUtils.getContext(),"bankname",mBankName);
                                SPUtils.put(UIUtils.getContext(),"bankid",mID);
                            }

                            // Finishing only on success keeps the screen and its add button
                            // available for another try after a failed status.
                            finish();
                        } else {
                            ToastUtils.showSafeTost(UIUtils.getContext(), "提交失败！");
                        }
                    }
                },
                new HttpHelper.FailureCallBack() {
                    @Override
                    public void onFailure(HttpException e, String msg) {
                        DialogUtils.dismissProcessDialog();
                        ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils.getString(R.string.net_problem));
                    }
                });
    }
}
