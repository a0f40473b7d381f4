/*
 * Collects a cardholder name and card number and posts them, with the stored token, to the "bank"
 * endpoint. On status 200, parseJson stores the returned bank name, number, holder name and ID in
 * fields. toStartNewActivity then forwards those fields, plus the "first_card" extra received at
 * launch, to ConfirmBankCardInfoActivity and closes this screen. parseJson must run before
 * toStartNewActivity because the forwarded values are only the fields it sets.
 */
package net.mirerex.cheyouyou.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加银行卡
 */
public class AddBankCardActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView mTitle;
	private ImageView mBack;
	private TextView mNextStep;
	private EditText mEditorCarNum;
	private String mUserName;
	private String mCarNum;
	private EditText mEditorUserName;
	/**
	 * First holds the launching intent, then is replaced by the intent for the confirmation
	 * screen.
	 */
	private Intent mIntent;
	private String bankName;
	private String bankNum;
	private String name;
	private String bankId;
	/**
	 * Passed on unchanged to the confirmation screen. BankCardManagmentActivity sets it to "1"
	 * when the loaded card list is empty; otherwise it is null.
	 */
	private String firstCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	private void initData() {
		mIntent = getIntent();
		firstCard = mIntent.getStringExtra("first_card");
	}

	private void initView() {
		setContentView(R.layout.activity_add_bank_card);
		mTitle = (TextView) findViewById(R.id.title_text);
		mBack = (ImageView) findViewById(R.id.title_left_btn);
		mTitle.setText("添加银行卡");
		mTitle.setTextColor(Color.BLACK);
		mBack.setImageResource(R.drawable.black_back_arrow_selector);
		mNextStep = (TextView) findViewById(R.id.next_step);
		mEditorCarNum = (EditText) findViewById(R.id.et_car_number);
		mEditorUserName = (EditText) findViewById(R.id.et_user_name);

		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mNextStep.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_step:
			mUserName = mEditorUserName.getText().toString().trim();
			mCarNum = mEditorCarNum.getText().toString().trim();
			// The name is checked before the number, so when both are empty only the name prompt
			// appears.
			if (TextUtils.isEmpty(mUserName)) {
				ToastUtils.showSafeTost(UIUtils.getContext(), "请输入持卡人姓名");
				return;
			}
			if (TextUtils.isEmpty(mCarNum)) {
				ToastUtils.showSafeTost(UIUtils.getContext(), "请输入银行卡号");
				return;
			}
			if (!TextUtils.isEmpty(mUserName) && !TextUtils.isEmpty(mCarNum)) {
				// The dialog shown here is dismissed in whichever callback runs.
				DialogUtils.showProcessDialog(this, "提交中....");
				requestService(mUserName, mCarNum);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The parameters hide the fields of the same names. The token comes from SPUtils, with an
	 * empty string when none is stored.
	 */
	private void requestService(String mUserName, String mCarNum) {
		JSONObject requestJsonBody = JsonUtils.makeJson("token", (String) SPUtils
				.get(this, "token", ""), "name", mUserName, "bankNum",
				mCarNum);
		HttpHelper.sendPost("bank", requestJsonBody, new HttpHelper.SuccessCallBack() {
			@Override
			public void onSuccess(ResponseInfo<String> responseResult) {
				DialogUtils.dismissProcessDialog();
                int headStatusCode = JsonUtils.getHeadStatusCode(responseResult.result);
                // Only a 200 status leads on to the confirmation screen. 417 opens the confirm
                // dialog, and any other status shows the server's message.
                if (headStatusCode == 200) {
					parseJson(responseResult.result);
					toStartNewActivity();
				} else if (417 == headStatusCode) {
					DialogUtils.showConfrimDialog(AddBankCardActivity.this);
				} else {
					ToastUtils.showSafeTost(UIUtils.getContext(), JsonUtils
							.getMsg(responseResult.result));
				}
			}
		}, new HttpHelper.FailureCallBack() {
			@Override
			public void onFailure(HttpException error, String msg) {
				DialogUtils.dismissProcessDialog();
				ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils
						.getString(R.string.net_problem));
			}
		});
	}

	/**
	 * The response is decrypted before body.info is read. If body, info or any key is missing, the
	 * exception is caught and the fields keep their earlier values, null on the first try, and the
	 * next screen still opens with them.
	 */
	private void parseJson(String result) {
		JSONObject object = JsonUtils.deEncryptJson(result);
		try {
			JSONObject info = object.getJSONObject("body").getJSONObject(
					"info");
			bankName = info.getString("BANK_NAME");
			bankNum = info.getString("BANK_NUM");
			name = info.getString("NAME");
			bankId = info.getString("ID");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void toStartNewActivity() {
		mIntent = new Intent(this, ConfirmBankCardInfoActivity.class);
		mIntent.putExtra("bank_name_info", bankName);
		mIntent.putExtra("bank_num_info", bankNum);
		mIntent.putExtra("bank_user_name_info", name);
		mIntent.putExtra("bank_id", bankId);
		mIntent.putExtra("first_card", firstCard);
		startActivity(mIntent);
		// Finishing removes this form from the back stack, so going back from the confirmation
		// screen skips it.
		finish();
	}

}
