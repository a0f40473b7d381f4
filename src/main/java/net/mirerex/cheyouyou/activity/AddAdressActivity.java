/*
 * Shows a form for a delivery address (consignee name, phone, address text and a default checkbox)
 * that either creates a new address or edits an existing one, chosen by the "flag" extra (0 means
 * add). onCreate builds the views, then initData sets the title and, in edit mode, copies the
 * passed AddressInfo into the fields. On submit, onClick validates the input and posts an "add" or
 * "edit" action to the myAddress endpoint. On status 200 it puts the resulting AddressInfo on the
 * launching intent and returns it with result code 3. The "flag" extra is read again at submit and
 * in the callback, so the same mode holds from start to finish.
 */
package net.mirerex.cheyouyou.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.domain.AddressInfo;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.FormatUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加收货地址
 */
public class AddAdressActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView mBack;
	private TextView mTitle;
	private TextView mAdressInfo;
	private Button mSubmit;
	private CheckBox mDefualtAdress;
	private TextView mUserNamenfo;
	private TextView mPhoneNumber;
	private String phoneNumber;
	private String userName;
	private String addressDetail;
	/**
	 * Address being edited. It is set only when flag is not 0, and editAddressInfo updates it in
	 * place before it is sent back to the caller.
	 */
	private AddressInfo info;
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first because it inflates the layout and finds the views that initData
		// writes into.
		initView();
		initData();
	}

	private void initData() {
		Intent intent = getIntent();
		// 0添加 1 修改
		if (intent.getIntExtra("flag", -1) == 0) {
			mTitle.setText("添加收货地址");
		} else {
			mTitle.setText("编辑收货地址");
			info = (AddressInfo) intent
					.getSerializableExtra("address_info");
			mUserNamenfo.setText(info.getUsername());
			mPhoneNumber.setText(info.getPhonenumber());
			mAdressInfo.setText(info.getAdressdetail());
			mDefualtAdress.setChecked(info.isdefault());
			// A default address cannot be unchecked on this screen, because the checkbox stops
			// taking clicks once it starts out checked.
			if (info.isdefault()) {
				mDefualtAdress.setClickable(false);
			}

		}
		position = intent.getIntExtra("positon", -1);
	}

	private void initView() {
		// 设置内容到Activity
		setContentView(R.layout.activity_editor_delivery_address);
		// 获得控件
		mBack = (ImageView) findViewById(R.id.title_left_btn);
		mTitle = (TextView) findViewById(R.id.title_text);
		mAdressInfo = (TextView) findViewById(R.id.address_detail);
		mUserNamenfo = (TextView) findViewById(R.id.user_name);
		mPhoneNumber = (TextView) findViewById(R.id.phone_number);
		mDefualtAdress = (CheckBox) findViewById(R.id.remember_info);
		mSubmit = (Button) findViewById(R.id.btn_submit);
		mSubmit.setOnClickListener(this);

		// 设置控件显示
		mTitle.setTextColor(Color.BLACK);
		mBack.setImageResource(R.drawable.black_back_arrow_selector);

		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// checkData already rejects a blank phone, so the second test only checks the phone's
		// format through FormatUtils.isValidePhoneNumber.
		if (checkData()) {
			if (!TextUtils.isEmpty(mPhoneNumber.getText().toString())
					&& !FormatUtils.isValidePhoneNumber(mPhoneNumber.getText()
							.toString())) {
				ToastUtils.showSafeTost(UIUtils.getContext(), "请输入合法手机号");
				return;
			}
			// The progress dialog is dismissed in both the success and the failure callback.
			DialogUtils.showProcessDialog(this, "提交中...");
			JSONObject requestJsonBody;
			// 0添加 1 修改
			if (getIntent().getIntExtra("flag", -1) == 0) {
				requestJsonBody = JsonUtils.makeJson("token", (String) SPUtils
						.get(this, "token", ""), "actions", "add", "name",
						mUserNamenfo.getText().toString().trim(), "phone",
						mPhoneNumber.getText().toString().trim(), "address",
						mAdressInfo.getText().toString().trim(), "is_default",
						mDefualtAdress.isChecked() ? "1" : "0");
			} else {
				requestJsonBody = JsonUtils.makeJson("token", (String) SPUtils
						.get(this, "token", ""), "actions", "edit",
						"name", mUserNamenfo.getText().toString().trim(),
						"phone", mPhoneNumber.getText().toString().trim(),
						"address", mAdressInfo.getText().toString().trim(),
						"is_default", mDefualtAdress.isChecked() ? "1" : "0",
						"ids", info.getId());
			}
			HttpHelper.sendPost("myAddress", requestJsonBody,
					new HttpHelper.SuccessCallBack() {
						@Override
						public void onSuccess(ResponseInfo<String> responseResult) {
							DialogUtils.dismissProcessDialog();
							int statusCode = JsonUtils
									.getHeadStatusCode(responseResult.result);
							// For add, the new record, including its server ID, is parsed from the
							// response. For edit, the local copy is updated from the form instead.
							if (200 == statusCode) {
								Intent intent = getIntent();
								if (getIntent().getIntExtra("flag", -1) == 0) {
									AddressInfo newInfo = parseJson(responseResult);
									intent.putExtra(
											"address_info",
											newInfo);
								} else {
									editAddressInfo();
									intent.putExtra(
											"address_info",
											info);
								}
								// The intent that started this activity is reused as the result,
								// with the address under "address_info" and result code 3.
								setResult(3, intent);
								finish();
							} else if (417 == statusCode) {
								DialogUtils.dismissProcessDialog();
								DialogUtils.showConfrimDialog(AddAdressActivity.this);
							} else {
								ToastUtils.showSafeTost(UIUtils.getContext(),
										JsonUtils
												.getMsg(responseResult.result));
							}
						}
					}, new HttpHelper.FailureCallBack() {
						@Override
						public void onFailure(HttpException error, String msg) {
							DialogUtils.dismissProcessDialog();
							ToastUtils.showSafeTost(UIUtils.getContext(),
									UIUtils.getResource().getString(
											R.string.net_problem));
						}
					});
		} else {
			ToastUtils.showSafeTost(this, "信息不能为空");
		}
	}

	protected void editAddressInfo() {
		info.setAdressdetail(mAdressInfo.getText().toString().trim());
		info.setdefualt(mDefualtAdress.isChecked() ? "1" : "0");
		info.setPhonenumber(mPhoneNumber.getText().toString().trim());
		info.setUsername(mUserNamenfo.getText().toString().trim());
	}

	/**
	 * Decrypts the response with JsonUtils.deEncryptJson and maps the upper-case keys of body.info
	 * onto a new AddressInfo. The local info hides the field of the same name. If body or info is
	 * missing, the method returns null. If a later key is missing, it returns the partly filled
	 * object.
	 */
	protected AddressInfo parseJson(ResponseInfo<String> responseResult) {
		AddressInfo info = null;
		try {
			JSONObject infoJson = JsonUtils
					.deEncryptJson(responseResult.result).getJSONObject("body")
					.getJSONObject("info");
			info = new AddressInfo();
			info.setPhonenumber(infoJson.getString("PHONE"));
			info.setId(infoJson.getString("ID"));
			info.setdefualt(infoJson.getString("IS_DEFAULT"));
			info.setUserId(infoJson.getString("USER_ID"));
			info.setUsername(infoJson.getString("CONSIGNEE"));
			info.setAdressdetail(infoJson.getString("ADDRESS"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Each of the three fields must be non-empty after trimming, so a field holding only spaces
	 * counts as empty.
	 */
	private boolean checkData() {
		return !TextUtils.isEmpty(mUserNamenfo.getText().toString().trim())
				&& !TextUtils.isEmpty(mPhoneNumber.getText().toString().trim())
				&& !TextUtils.isEmpty(mAdressInfo.getText().toString().trim());
	}
}
