/*
 * Takes a car purchase date and a last insurance date from date pickers, checks them, and sends
 * them to the "safeDate" endpoint, then shows the expiry day it returns in a dialog. The flow on
 * submit is serviceRequest, then CompareToDate, then write2Local, then the HTTP post, then
 * showRemindDialog. The fields purchase_Date, lastInsurance_Date and tip_date carry values between
 * these steps. When the checkbox is ticked, both dates are saved under the user's mobile number,
 * and initData restores them on the next visit.
 */
package net.mirerex.cheyouyou.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.utils.CalenderUtils;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件描述：保险到期提醒功能页
 */
public class InsuranceExpireRemindActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView mLastInsuranceDate;
	private CheckBox mRememberInfo;
	private Button mSubmit;
	private ImageView mBack;
	private TextView mPurchaseDate;
	private TextView mTitleText;
	/**
	 * Snapshot of the checkbox, taken at submit time and sent as "1" or "0" in the "message"
	 * field.
	 */
	private boolean isRemember;
	/**
	 * Set from the date views in serviceRequest before CompareToDate runs, because CompareToDate
	 * parses these fields and not the views.
	 */
	private String purchase_Date;
	private String lastInsurance_Date;
	/**
	 * Filled from the response body's "tip_date" field and read by showRemindDialog, so it must be
	 * set before that dialog is built.
	 */
	private String tip_date;
	private ImageView mIv;
	/**
	 * Read once in initData and passed as the first argument to every per-user SPUtils call in
	 * initData and write2Local.
	 */
	private String mobileNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first: initAnim and initData both use the views it looks up, and they
		// would hit null fields otherwise.
		initView();
		initAnim();
		initData();
	}

	private void initView() {
		setContentView(R.layout.activity_insurance_expire_remind);
		
		String itemText = getIntent().getStringExtra("title");
		mTitleText = (TextView) findViewById(R.id.title_text);
		mTitleText.setText(itemText);
		
		mBack = (ImageView) findViewById(R.id.title_left_btn);
		mPurchaseDate = (TextView) findViewById(R.id.date_of_bought_car);
		mLastInsuranceDate = (TextView) findViewById(R.id.last_time_insurance_date);
		mRememberInfo = (CheckBox) findViewById(R.id.remember_my_info);
		mSubmit = (Button) findViewById(R.id.btn_submit);
		mIv = (ImageView) findViewById(R.id.iv);

		mPurchaseDate.setOnClickListener(this);
		mLastInsuranceDate.setOnClickListener(this);
		mRememberInfo.setOnClickListener(this);
		mSubmit.setOnClickListener(this);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Restores the saved dates only when both are non-empty. If one is missing, neither view is
	 * filled and the box is left unchecked.
	 */
	private void initData() {
		mobileNum = (String) SPUtils.get(this, "mobile", "");
		String mPayCarDate = (String) SPUtils.get(mobileNum,this, "USER_PAY_CAR","");
		String mLastInsurance = (String) SPUtils.get(mobileNum,this, "USER_LAST_INSURANCE","");
		
		if (!TextUtils.isEmpty(mPayCarDate) && mPayCarDate != null && !TextUtils.isEmpty(mLastInsurance) && mLastInsurance != null) {
			mPurchaseDate.setText(mPayCarDate);
			mLastInsuranceDate.setText(mLastInsurance);
			mRememberInfo.setChecked(true);
		}else{
			mRememberInfo.setChecked(false);
		}
	}
	
	/**
	 * Validates before sending. If both dates are empty, one combined toast is shown instead of
	 * two separate ones.
	 */
	private void serviceRequest() {
		isRemember = mRememberInfo.isChecked();
		purchase_Date = mPurchaseDate.getText().toString();
		lastInsurance_Date = mLastInsuranceDate.getText().toString();
		if (TextUtils.isEmpty(purchase_Date)
				&& TextUtils.isEmpty(lastInsurance_Date)) {
			ToastUtils.showSafeTost(this, "请选择购车日期及上次购买保险日期！");
		} else if (TextUtils.isEmpty(purchase_Date)) {
			ToastUtils.showSafeTost(this, "请选择购车日期！");
		} else if (TextUtils.isEmpty(lastInsurance_Date)) {
			ToastUtils.showSafeTost(this, "请选择上次购买保险日期！");
		} else {
			// When this returns false, CompareToDate has already shown the reason (except for a
			// parse failure), and nothing is sent.
			if (CompareToDate()) {
				// Runs before the request, so the saved dates change even if the request later
				// fails.
				write2Local();
				DialogUtils.showProcessDialog(this, "加载中……");
				JSONObject makeJson = JsonUtils.makeJson(
						"date", mPurchaseDate.getText().toString(),
						"insured_date", mLastInsuranceDate.getText().toString(),
						"token", (String) SPUtils.get(this, "token", ""),
						"message", isRemember?"1":"0");
				HttpHelper.sendPost("safeDate", makeJson,
						new HttpHelper.SuccessCallBack() {
							@Override
							public void onSuccess(ResponseInfo<String> responseResult) {
								JSONObject deEncryptJson = JsonUtils.deEncryptJson(responseResult.result);
								int statusCode = JsonUtils.getHeadStatusCode(responseResult.result);
								// Dismissed before branching, so the loading dialog closes on
								// every response status.
								DialogUtils.dismissProcessDialog();
								// 200 with a body shows the reminder. 417 shows the shared confirm
								// dialog. Any other status shows the server's message.
								if (200 == statusCode) {
									if (deEncryptJson.has("body")) {
										try {
											JSONObject body = deEncryptJson.getJSONObject("body");
											tip_date = body.getString("tip_date");
											showRemindDialog();
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								} else if(417 == statusCode){
									DialogUtils.showConfrimDialog(InsuranceExpireRemindActivity.this);
								} else {
									ToastUtils.showSafeTost(InsuranceExpireRemindActivity.this,
											JsonUtils.getMsg(responseResult.result));
								}
							}
						}, new HttpHelper.FailureCallBack() {
							@Override
							public void onFailure(HttpException error, String msg) {
								DialogUtils.dismissProcessDialog();
								ToastUtils.showSafeTost(UIUtils.getContext(),UIUtils.getString(R.string.net_problem));
							}
						});
			}
		}
	}

	private void initAnim() {
		// A single Animation instance is shared by the three input views, so they animate
		// together.
		Animation animation1 = AnimationUtils.loadAnimation(this,R.anim.service_in_1);
		mPurchaseDate.startAnimation(animation1);
		mLastInsuranceDate.startAnimation(animation1);
		mRememberInfo.startAnimation(animation1);

		Animation animation2 = AnimationUtils.loadAnimation(this,R.anim.service_in_2);
		mSubmit.startAnimation(animation2);

		Animation animation3 = AnimationUtils.loadAnimation(this,R.anim.service_img_in_alpha);
		mIv.startAnimation(animation3);
	}

	@Override
	public void onClick(View v) {
		// The checkbox is registered here but has no case. Clicking it only toggles its state,
		// which write2Local applies at submit.
		switch (v.getId()) {
			case R.id.date_of_bought_car:
				CalenderUtils.showDatePickerDialog(this, mPurchaseDate);
				break;
			case R.id.last_time_insurance_date:
				CalenderUtils.showDatePickerDialog(this, mLastInsuranceDate);
				break;
			case R.id.btn_submit:
				serviceRequest();
				break;
		}
	}
	

	/**
	 * Saves both dates when the box is ticked and removes them otherwise, so unticking and
	 * submitting forgets the stored values.
	 */
	private void write2Local() {
		if (mRememberInfo.isChecked()) {
			SPUtils.put(mobileNum,this, "USER_LAST_INSURANCE",mLastInsuranceDate.getText().toString());
			SPUtils.put(mobileNum,this, "USER_PAY_CAR",mPurchaseDate.getText().toString());
		} else {
			SPUtils.remove(mobileNum,this, "USER_LAST_INSURANCE");
			SPUtils.remove(mobileNum,this, "USER_PAY_CAR");
		}
	}

	private void showRemindDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View v = View.inflate(this, R.layout.dialog_remind, null);
		TextView mRemindContent = (TextView) v.findViewById(R.id.remind_content);
		// tip_date is inserted exactly as the server returned it.
		mRemindContent.setText("尊敬的用户您好！您的保险将在" + tip_date + "日到期,请您做好保险购买相关事宜！");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setView(v);
		builder.show();
	}

	/**
	 * Returns true only when both strings parse as yyyy-MM-dd, the insurance date is not before
	 * the purchase date, and the insurance date is not after now.
	 */
	private boolean CompareToDate() {
		boolean flag = true;
		long now = System.currentTimeMillis();
		Date CurrTime = new Date(now);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date mInsurance_Date = format.parse(lastInsurance_Date);
			Date mpurchase_Date = format.parse(purchase_Date);
			
			// Equal dates pass, because before() is false for them. An insurance date one day
			// earlier than purchase fails here.
			if (mInsurance_Date.before(mpurchase_Date)) {
				ToastUtils.showSafeTost(UIUtils.getContext(),"保险日期不能早于购车日期");
				flag = false;
			}else if(mInsurance_Date.after(CurrTime)){
				ToastUtils.showSafeTost(UIUtils.getContext(),"上次购买保险日期不能晚于当前日期");
				flag = false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
			// An unparseable date blocks the request without any toast.
			flag = false;
		}
		return flag;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Logs an analytics event each time the screen is paused.
		MobclickAgent.onEvent(this, "bxdqtx");
	}
}
