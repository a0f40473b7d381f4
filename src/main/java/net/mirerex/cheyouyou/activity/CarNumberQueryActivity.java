/*
 * Lets the user choose a city from a fixed list and enter a 13-character application code,
 * optionally remembering both in plain preferences, then posts them to "yaohaoCX" and shows a win
 * or lose dialog based on the body status code. On submit, the remember choice is saved or cleared
 * first, and only then are the inputs checked and sent. onCreate calls initView before initData
 * and before the listeners are attached, because all of them use the view fields it assigns.
 */
package net.mirerex.cheyouyou.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.umeng.analytics.MobclickAgent;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;
import net.mirerex.cheyouyou.view.TransDialog;

import org.json.JSONObject;

public class CarNumberQueryActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView mHint;
	private TextView mTitleText;
	private ImageView mBack;
	private TextView mCity;
	private EditText mApplyCode;
	private RelativeLayout mCarNumber;
	private RelativeLayout mSubmit;
	private CheckBox mRememberInfo;
	private ImageView mIv;
	private Button mBtnSubmit;

	/**
	 * Order matches the codes "1".."4" in parseCity and the indices returned by the selection
	 * dialog.
	 */
	private String[] cities = { "北京", "天津", "杭州", "广州" };
	/**
	 * KEY_IS_REMEMBER controls whether initData restores the code and city stored under the other
	 * two keys.
	 */
	private static final String KEY_IS_REMEMBER = "is_remember_apply_code";
	private static final String KEY_APPLY_CODE = "apply_code";
	private static final String KEY_CITY_NAME = "apply_code_city";
	private boolean isRemember;
	/**
	 * A new dialog is created for each request in showProcessDialog; the network callbacks dismiss
	 * it.
	 */
	private TransDialog processDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
		mBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CarNumberQueryActivity.this.finish();
			}
		});

		mBtnSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saving happens before validation, so when the box is checked even empty or
				// wrong-length input is stored and restored next time.
				setIsRememberInfo(mRememberInfo.isChecked());
				showQueryResult();

			}
		});

		initAnim();
	}

	private void initData() {
		Intent titleIntent = getIntent();
		String itemText = titleIntent.getStringExtra("title");
		mTitleText.setText(itemText);

		mCity.setOnClickListener(this);

		// 读取本地sp文件
		Boolean remember = (Boolean) SPUtils.get(this, KEY_IS_REMEMBER, false);
		if (remember) {
			mCity.setText((String) SPUtils.get(this, KEY_CITY_NAME, ""));
			mApplyCode.setText((String) SPUtils.get(this, KEY_APPLY_CODE, ""));
			mRememberInfo.setChecked(true);
		} else {
			mRememberInfo.setChecked(false);
		}

	}

	private void initView() {
		setContentView(R.layout.activity_car_number_query);

		// 初始化界面
		mTitleText = (TextView) findViewById(R.id.title_text);
		mBack = (ImageView) findViewById(R.id.title_left_btn);
		mHint = (TextView) findViewById(R.id.enter_car_number_hint);
		mCity = (TextView) findViewById(R.id.enter_city_name);
		mApplyCode = (EditText) findViewById(R.id.enter_car_number);
		mCarNumber = (RelativeLayout) findViewById(R.id.car_number);
		mRememberInfo = (CheckBox) findViewById(R.id.remember_my_info);
		mSubmit = (RelativeLayout) findViewById(R.id.submit);
		mIv = (ImageView) findViewById(R.id.iv);
		mBtnSubmit = (Button) findViewById(R.id.btn_submit);
	}

	private void showProcessDialog() {

		View v = View.inflate(this, R.layout.dialog_loading, null);
		TextView hint = (TextView) v.findViewById(R.id.text_hint);
		hint.setText("查询中");
		processDialog = new TransDialog(this, -1, v);
		// Not cancelable, so the user cannot back out while the request runs; only the callbacks
		// close it.
		processDialog.setCancelable(false);
		processDialog.show();
	}

	private void showQueryResult() {
		String city = mCity.getText().toString();
		String applyCode = mApplyCode.getText().toString();

		// Both fields empty gives one combined message; otherwise the message names the first
		// missing field.
		if (TextUtils.isEmpty(city) && TextUtils.isEmpty(applyCode)) {
			ToastUtils.showSafeTost(UIUtils.getContext(), "请选择城市以及申请编码");
		} else if (TextUtils.isEmpty(city)) {
			ToastUtils.showSafeTost(UIUtils.getContext(), "请选择城市");
		} else if (TextUtils.isEmpty(applyCode)) {
			ToastUtils.showSafeTost(UIUtils.getContext(), "请输入申请编码");
		} else {
			// 验证申请编码长度
			if (isApplyCodeValid(applyCode)) {
				showProcessDialog();

				// 网络请求
				// 请求网络
				/*
				 * 参数 code，申请编码 type,城市
				 */

				JSONObject requestJsonBody = JsonUtils.makeJson("type",
						parseCity(city), "code", applyCode.trim());
				HttpHelper.sendPost("yaohaoCX", requestJsonBody,
						new HttpHelper.SuccessCallBack() {

							@Override
							public void onSuccess(ResponseInfo<String> responseResult) {
								processDialog.dismiss();
								String result = responseResult.result;
								int headStatusCode = JsonUtils
										.getHeadStatusCode(result);

								// On header 200 the body status code picks the result dialog; 417
								// opens the shared confirm dialog, and any other status shows the
								// server's message text.
								if (headStatusCode == 200) {
									int resultCode = JsonUtils
											.getBodyStatusCode(result);

									showResultDialog(resultCode);

								} else if (417 == headStatusCode) {
									processDialog.dismiss();
									DialogUtils
											.showConfrimDialog(CarNumberQueryActivity.this);

								} else {
									ToastUtils.showSafeTost(
											CarNumberQueryActivity.this,
											JsonUtils.getMsg(result));
								}

							}
						}, new HttpHelper.FailureCallBack() {
							
							@Override
							public void onFailure(HttpException e, String msg) {
								processDialog.dismiss();
								ToastUtils.showSafeTost(
										CarNumberQueryActivity.this, "查询失败,请重试");
								
							}
						});

			}
		}
	}

	/**
	 * Any city text besides the first three maps to "4"; only non-empty text chosen from the list
	 * reaches here.
	 */
	private String parseCity(String city) {
		/**
		 * 城市类型 type，1-北京；2-天津；3-杭州；4-广州
		 */
		if ("北京".equals(city)) {
			return "1";
		} else if ("天津".equals(city)) {
			return "2";
		} else if ("杭州".equals(city)) {
			return "3";
		} else {
			return "4";
		}
	}

	/**
	 * Codes other than 0 or 1 leave the layout's default image and text. The null button listener
	 * still closes the dialog, because AlertDialog dismisses itself on a button click.
	 */
	private void showResultDialog(int resultCode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton("确定", null);
		View v = View
				.inflate(this, R.layout.dialog_car_number_check_result, null);

		ImageView imageView = (ImageView) v.findViewById(R.id.iv);
		TextView textView = (TextView) v.findViewById(R.id.result_content);

		/**
		 * resultCode 摇号结果，0：未中，1表示中签
		 */
		if (resultCode == 0) {
			imageView.setImageResource(R.drawable.cry_face);
			textView.setText("很遗憾,本次摇号未中！");
		} else if (resultCode == 1) {
			imageView.setImageResource(R.drawable.smile_face);
			textView.setText("恭喜您,本次摇号中签！");
		}
		builder.setView(v);
		builder.show();
	}

	/**
	 * Returns true only when the trimmed code is exactly 13 characters; for example, a
	 * 12-character code shows the length error and returns false.
	 */
	private boolean isApplyCodeValid(String applyCode) {

		if (TextUtils.isEmpty(applyCode)) {
			ToastUtils.showSafeTost(CarNumberQueryActivity.this, "申请编码不能为空");
		} else {
			// The length is checked after trimming, so surrounding spaces still pass; the
			// request sends the trimmed code.
			if (applyCode.trim().length() == 13) {
				return true;
			} else {
				ToastUtils.showSafeTost(CarNumberQueryActivity.this,
						"申请编码长度错误");
			}
		}
		return false;
	}

	private void initAnim() {

		Animation animation1 = AnimationUtils.loadAnimation(this,
				R.anim.service_in_1);
		mHint.startAnimation(animation1);
		mCarNumber.startAnimation(animation1);

		Animation animation2 = AnimationUtils.loadAnimation(this,
				R.anim.service_in_2);
		mSubmit.startAnimation(animation2);

		Animation animation3 = AnimationUtils.loadAnimation(this,
				R.anim.service_img_in_alpha);
		mIv.startAnimation(animation3);

	}

	@Override
	public void onClick(View v) {

		// Only the city field is registered here; submit and back use their own anonymous
		// listeners.
		switch (v.getId()) {
		case R.id.enter_city_name:
			showSelectDialog();
			break;
		}
	}

	private void showSelectDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(cities, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mCity.setText(cities[which]);
			}
		});
		builder.show();
	}

	/**
	 * When checked, it stores the flag and the current texts; when unchecked, it removes all three
	 * so initData falls back to the false default.
	 */
	private void setIsRememberInfo(boolean isChecked) {

		if (isChecked) {
			isRemember = true;
			SPUtils.put(this, KEY_IS_REMEMBER, isRemember);
			SPUtils.put(this, KEY_APPLY_CODE, mApplyCode.getText().toString());
			SPUtils.put(this, KEY_CITY_NAME, mCity.getText().toString());

		} else {
			isRemember = false;
			SPUtils.remove(this, KEY_IS_REMEMBER);
			SPUtils.remove(this, KEY_APPLY_CODE);
			SPUtils.remove(this, KEY_CITY_NAME);
		}

	}
	
	@Override
	protected void onPause() {
		// The event is logged on every pause, not only when the screen is closed.
		super.onPause();
		
		//友盟事件统计
		MobclickAgent.onEvent(this,"yhcx");
	}
	
}
