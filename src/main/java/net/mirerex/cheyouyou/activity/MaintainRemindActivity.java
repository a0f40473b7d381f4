/*
 * Collects a car's purchase date, last maintenance date and last maintenance mileage, checks them,
 * and posts them to the "keepDate" service. The service returns the next maintenance date, which
 * is shown in a dialog. onCreate binds the views and prefills them from values stored under the
 * user's mobile number. A submit click runs requestService, which sets the static date fields that
 * CompareToDate then reads, so the two must run in that order. The remember checkbox decides
 * whether write2Local stores the three values or removes them before the request is sent.
 */
package net.mirerex.cheyouyou.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
 * 保养提醒
 */
public class MaintainRemindActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView mTitleText;
	private ImageView mBack;
	private TextView mPurchaseDate;
	private TextView mLastMaintainDate;
	private EditText mLastMaintainMileage;
	private CheckBox mRememberInfo;
	private Button mSubmit;
	/**
	 * Static, so they are shared by every instance; requestService sets them from the views just
	 * before the static CompareToDate parses them.
	 */
	private static String purchaseDate;
	private static String lastMaintainDate;
	/**
	 * The checkbox state taken at submit time and sent as "message", "1" when checked and "0"
	 * otherwise.
	 */
	private boolean isRemember;
	/**
	 * Filled from the response body on status 200 and read only by showRemindDialog.
	 */
	private String tip_date;
	private ImageView mIv;
	/**
	 * Loaded in initData and used as the namespace for the three stored values in both initData
	 * and write2Local.
	 */
	private String mobileNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first, because initData writes into views that initView binds.
		initView();
		initData();
	}

	private void initView() {
		setContentView(R.layout.activity_maintain_remind);
		String itemText = getIntent().getStringExtra("title");
		setContentView(R.layout.activity_maintain_remind);
		mTitleText = (TextView) findViewById(R.id.title_text);
		mTitleText.setText(itemText);
		mBack = (ImageView) findViewById(R.id.title_left_btn);
		mPurchaseDate = (TextView) findViewById(R.id.date_of_bought_car);
		mLastMaintainDate = (TextView) findViewById(R.id.last_time_maintain_date);
		mLastMaintainMileage = (EditText) findViewById(R.id.last_time_insurance_mileage);
		mRememberInfo = (CheckBox) findViewById(R.id.remember_my_info);
		mSubmit = (Button) findViewById(R.id.btn_submit);
		mIv = (ImageView) findViewById(R.id.iv);
		initAnim();
		mPurchaseDate.setOnClickListener(this);
		mLastMaintainDate.setOnClickListener(this);
		mLastMaintainMileage.setOnClickListener(this);
		mRememberInfo.setOnClickListener(this);
		mSubmit.setOnClickListener(this);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * 初始化界面数据
	 */
	private void initData() {
		// 获取手机号
		mobileNum = (String) SPUtils.get(this, "mobile", "");
		String mPayCarDate = (String) SPUtils.get(mobileNum, this,
				"USER_PAY_CAR", "");
		String mLastKeepDate = (String) SPUtils.get(mobileNum, this,
				"USER_LAST_KEEP", "");
		String mLastKMDate = (String) SPUtils.get(mobileNum, this,
				"USER_LAST_KM", "");
		// The fields are prefilled only when all three stored values are non-empty. If only the
		// mileage is missing, all three fields fall back to hints and the checkbox is unchecked.
		if (TextUtils.isEmpty(mPayCarDate) || mPayCarDate == null
				|| TextUtils.isEmpty(mLastKeepDate) || mLastKeepDate == null
				|| TextUtils.isEmpty(mLastKMDate) || mLastKMDate == null) {
			mPurchaseDate.setHint("购车日期");
			mLastMaintainDate.setHint("上次保养日期");
			mLastMaintainMileage.setHint("上次保养公里数");
			mRememberInfo.setChecked(false);
		} else {
			mPurchaseDate.setText(mPayCarDate);
			mLastMaintainDate.setText(mLastKeepDate);
			mLastMaintainMileage.setText(mLastKMDate);
			mRememberInfo.setChecked(true);
		}
	}

	private void requestService() {
		// All inputs are read from the views at submit time, not from the values prefilled in
		// initData.
		isRemember = mRememberInfo.isChecked();
		purchaseDate = mPurchaseDate.getText().toString();
		lastMaintainDate = mLastMaintainDate.getText().toString();
		String lastMaintainMileage = mLastMaintainMileage.getText().toString();
		// 购车日期、上次保养日期、公里数是否未填写
		boolean noPurchaseDate = TextUtils.isEmpty(purchaseDate);
		boolean noLastMaintainDate = TextUtils.isEmpty(lastMaintainDate);
		boolean noMileage = TextUtils.isEmpty(lastMaintainMileage);
		// Combined cases are tested before single ones so the toast names every missing field.
		// With only the mileage empty, every earlier test fails and the noMileage branch shows its
		// message.
		if (noPurchaseDate && noLastMaintainDate && noMileage) {
			ToastUtils.showSafeTost(this,
					"请选择购车日期和上次保养日期以及上次保养公里数！");
		} else if (noPurchaseDate && noLastMaintainDate) {
			ToastUtils.showSafeTost(this, "请选择购车日期以及上次保养日期！");
		} else if (noPurchaseDate && noMileage) {
			ToastUtils.showSafeTost(this,
					"请选择购车日期以及上次保养公里数！");
		} else if (noLastMaintainDate && noMileage) {
			ToastUtils.showSafeTost(this,
					"请选择上次保养日期以及上次保养公里数！");
		} else if (noPurchaseDate) {
			ToastUtils.showSafeTost(this, "请选择购车日期！");
		} else if (noLastMaintainDate) {
			ToastUtils.showSafeTost(this, "请选择上次保养日期！");
		} else if (noMileage) {
			ToastUtils.showSafeTost(this, "请输入上次保养公里数！");
		} else {
			// 判断上次保养日期是否在购车日期之后，并且判断已填写的日期是否超过当天日期
			boolean result = CompareToDate();
			// Nothing is cached or sent when the dates fail validation; CompareToDate has already
			// shown its own toast.
			if (result) {
				// 把要写的数据写到本地缓存中
				write2Local();
				DialogUtils
						.showProcessDialog(this, "加载中……");
				// The request sends the three field values, the stored login token and the
				// remember flag.
				JSONObject sendJsonObject = JsonUtils.makeJson("date",
						mPurchaseDate.getText().toString(), "keep_date",
						mLastMaintainDate.getText().toString(),
						"keep_km", mLastMaintainMileage.getText()
								.toString(), "token", (String) SPUtils
								.get(this, "token", ""),
						"message", isRemember ? "1" : "0");
				HttpHelper.sendPost("keepDate", sendJsonObject,
						new HttpHelper.SuccessCallBack() {
							@Override
							public void onSuccess(
									ResponseInfo<String> responseResult) {
								JSONObject json = JsonUtils
										.deEncryptJson(responseResult.result);
								// The status code is taken from the raw result, while the body is
								// read from the decrypted object.
								int statusCode = JsonUtils
										.getHeadStatusCode(responseResult.result);
								// The progress dialog is dismissed before branching, so every
								// status path closes it.
								DialogUtils.dismissProcessDialog();
								if (200 == statusCode) {
									try {
										JSONObject jsonObject = json
												.getJSONObject("body");
										tip_date = jsonObject
												.getString("tip_date");
										// The dialog opens only after tip_date is read; if the
										// body lacks "tip_date", the JSONException is printed and
										// no dialog appears.
										showRemindDialog();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else if (417 == statusCode) {
									// Status 417 gets its own confirm dialog instead of the server
									// message.
									DialogUtils.showConfrimDialog(MaintainRemindActivity.this);
								} else {
									ToastUtils.showSafeTost(
											MaintainRemindActivity.this,
											JsonUtils.getMsg(responseResult.result));
								}
							}
						}, new HttpHelper.FailureCallBack() {
							@Override
							public void onFailure(HttpException error, String msg) {
								// A network failure also closes the progress dialog, then shows
								// the shared network-problem string.
								DialogUtils
										.dismissProcessDialog();
								ToastUtils.showSafeTost(UIUtils.getContext(),
										UIUtils.getString(R.string.net_problem));
							}
						});
			}
		}
	}

	/**
	 * 设置动画效果
	 */
	private void initAnim() {
		// 平移动画
		Animation anim1 = AnimationUtils.loadAnimation(this,
				R.anim.service_in_1);
		// One loaded Animation instance drives all four input views, so they slide in together.
		mPurchaseDate.startAnimation(anim1);
		mLastMaintainDate.startAnimation(anim1);
		mLastMaintainMileage.startAnimation(anim1);
		mRememberInfo.startAnimation(anim1);
		Animation anim2 = AnimationUtils.loadAnimation(this,
				R.anim.service_in_2);
		mSubmit.startAnimation(anim2);
		// 透明度动画
		Animation anim3 = AnimationUtils.loadAnimation(this,
				R.anim.service_img_in_alpha);
		mIv.startAnimation(anim3);

	}

	@Override
	public void onClick(View v) {
		// Only the two date views and the submit button have cases here. Clicks on the mileage
		// field and on the checkbox reach default, and the checkbox still toggles its own state.
		switch (v.getId()) {
		case R.id.date_of_bought_car:
			// 设置购车日期
			CalenderUtils.showDatePickerDialog(this, mPurchaseDate);
			break;
		case R.id.last_time_maintain_date:
			// 设置上次保养日期
			CalenderUtils.showDatePickerDialog(this, mLastMaintainDate);
			break;
		case R.id.btn_submit:
			// 提交保养提醒
			requestService();
			break;
		default:
			break;
		}
	}

	/**
	 * 向本地缓存中写入数据
	 */
	private void write2Local() {
		// 判断checkBox是否勾选
		if (mRememberInfo.isChecked()) {
			SPUtils.put(mobileNum, this, "USER_PAY_CAR",
					mPurchaseDate.getText().toString());
			SPUtils.put(mobileNum, this, "USER_LAST_KEEP",
					mLastMaintainDate.getText().toString());
			SPUtils.put(mobileNum, this, "USER_LAST_KM",
					mLastMaintainMileage.getText().toString());
		} else {
			SPUtils.remove(mobileNum, this, "USER_PAY_CAR");
			SPUtils.remove(mobileNum, this, "USER_LAST_KEEP");
			SPUtils.remove(mobileNum, this, "USER_LAST_KM");
		}
	}

	/**
	 * 显示下次保养日期
	 */
	private void showRemindDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View v = View.inflate(this, R.layout.dialog_remind, null);
		TextView mRemindContent = (TextView) v
				.findViewById(R.id.remind_content);
		// tip_date is inserted exactly as the server returned it, with no date formatting.
		mRemindContent.setText("尊敬的用户您好！您的爱车将在" + tip_date + "进行下一次保养,请您做好相关安排！");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setView(v);
		builder.create().show();
	}

	/**
	 * 判断上次保养日期是否在购车日期之后，并且判断已填写的日期是否超过当天日期
	 */
	@SuppressLint("SimpleDateFormat")
	public static boolean CompareToDate() {
		// Starts true and is cleared only by a failed check or a parse error.
		boolean flag = true;
		long time = System.currentTimeMillis();
		Date CurrTime = new Date(time);
		// Both dates must be in year-month-day form with dashes; any other text throws
		// ParseException and the method returns false.
		SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date lastDate = mFormat.parse(lastMaintainDate);
			Date purDate = mFormat.parse(purchaseDate);
			// before is strict, so a last maintenance date equal to the purchase date passes.
			if (lastDate.before(purDate)) {
				ToastUtils.showSafeTost(UIUtils.getContext(),
						"您输入的上次保养日期应在购车日期之后");
				flag = false;
			} else if (lastDate.after(CurrTime)) {
				ToastUtils
						.showSafeTost(UIUtils.getContext(),
								"您输入的上次保养日期不能超过当前日期");
				flag = false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Reports an analytics event each time the screen is paused.
		MobclickAgent.onEvent(this, "bytx");
	}
}
