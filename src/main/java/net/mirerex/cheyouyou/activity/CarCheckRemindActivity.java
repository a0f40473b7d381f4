/*
 * Lets the user pick a vehicle type from a dropdown and a purchase date from a date picker, checks
 * both, and posts them with the saved token to the "carVerify" endpoint, then shows the returned
 * next-inspection date in a dialog. onCreate builds the views, starts the entrance animations and
 * restores earlier input from two preference keys stored under the saved mobile number. On each
 * valid submit, write2Local writes or clears those same keys depending on the checkbox.
 * requestService assigns purchase_date before CompareToDate reads it, so that call order must be
 * kept.
 */
package net.mirerex.cheyouyou.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.adapter.PopWindowAdapter;
import net.mirerex.cheyouyou.utils.CalenderUtils;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;
import net.mirerex.cheyouyou.view.MyPopupWindow;

import org.json.JSONException;
import org.json.JSONObject;

public class CarCheckRemindActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Dropdown labels; index 0..2 lines up with the codes "1".."3" that parseCarType sends, and
	 * popup item clicks index straight into this list.
	 */
	private List<String> mItems;
	private RelativeLayout mCarType;
	private RelativeLayout mChooseCarType;
	private TextView mCarTypeResult;
	private TextView mPurchaseDate;
	private CheckBox mRememberInfo;
	private Button mSubmit;
	/**
	 * Assigned from the date view in requestService; CompareToDate parses this field rather than
	 * the view, so it must be set before that check runs.
	 */
	private String purchase_date;
	private TextView mTitleText;
	private ImageView mBack;
	private ImageView mIv;
	/**
	 * Checkbox state captured at submit time and sent as the message flag, "1" when checked and
	 * "0" otherwise.
	 */
	private boolean isRemember;
	/**
	 * Loaded in initData before any other preference access and used to group the per-user car
	 * type and date keys; it falls back to an empty string when no mobile is stored.
	 */
	private String mobileNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first: initAnim and initData both dereference the view fields it
		// assigns and would throw a NullPointerException otherwise.
		initView();
		initAnim();
		initData();
	}

	private void initView() {

		setContentView(R.layout.activity_car_check_remind);

		Intent titleIntent = getIntent();
		String itemText = titleIntent.getStringExtra("title");

		mTitleText = (TextView) findViewById(R.id.title_text);
		mTitleText.setText(itemText);

		mBack = (ImageView) findViewById(R.id.title_left_btn);

		mPurchaseDate = (TextView) findViewById(R.id.date_of_bought_car);
		mRememberInfo = (CheckBox) findViewById(R.id.remember_my_info);
		mSubmit = (Button) findViewById(R.id.btn_submit);
		mIv = (ImageView) findViewById(R.id.iv);

		// 车辆类型
		mCarType = (RelativeLayout) findViewById(R.id.car_type);
		mChooseCarType = (RelativeLayout) findViewById(R.id.rl_car_type);
		mCarTypeResult = (TextView) findViewById(R.id.tv_car_type);

		// These three views share the activity's onClick, which dispatches on view id; the back
		// button gets its own listener that just finishes the activity.
		mPurchaseDate.setOnClickListener(this);
		mSubmit.setOnClickListener(this);
		mCarType.setOnClickListener(this);
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CarCheckRemindActivity.this.finish();
			}
		});

	}

	private void initData() {

		// Read first because the two keys loaded below are stored under this number.
		mobileNum = (String) SPUtils.get(this, "mobile", "");

		mItems = new ArrayList<>();

		mItems.add("小汽车");
		mItems.add("大客车");
		mItems.add("货车");
		/**
		 *  从Preferences中获取车辆类型和购车日期
		 *	与电话号码相结合	 
		 */
		String carType = (String) SPUtils.get(mobileNum, this, "USER_CAR_TYPE", "");
		String mPayCarDate = (String) SPUtils.get(mobileNum, this, "USER_PAY_CAR", "");
		// Prefills only when both values are stored; if just one exists, neither is shown and the
		// box stays unchecked.
		if (!TextUtils.isEmpty(carType) && (carType != null)&& !TextUtils.isEmpty(mPayCarDate) && (mPayCarDate != null)) {
			mCarTypeResult.setText(carType);
			mPurchaseDate.setText(mPayCarDate);
			mRememberInfo.setChecked(true);
		} else {
			mRememberInfo.setChecked(false);
		}
	}

	private void requestService() {

		// The checkbox is read here for the request flag; write2Local reads it again directly when
		// deciding whether to save or clear.
		isRemember = mRememberInfo.isChecked();
		String car_type_result = this.mCarTypeResult.getText().toString();
		purchase_date = mPurchaseDate.getText().toString();
		// Both fields empty gives one combined message; otherwise the message names the first
		// missing field.
		if (TextUtils.isEmpty(car_type_result)
				&& TextUtils.isEmpty(purchase_date)) {
			ToastUtils.showSafeTost(this, "请选择汽车类型以及购车日期");

		} else if (TextUtils.isEmpty(car_type_result)) {

			ToastUtils.showSafeTost(this, "请选择汽车类型");

		} else if (TextUtils.isEmpty(purchase_date)) {

			ToastUtils.showSafeTost(this, "请选择购车日期");

		} else {

			// 将用户所填资料保存
			// Local save happens only after the date passes validation and before the request, so
			// it is kept even if the network call fails.
			if (CompareToDate()) {

				write2Local();

				// 请求网络
				DialogUtils.showProcessDialog(this, "加载中……");

				// The token comes from the plain preferences, not from the per-mobile group used
				// for car data.
				String token = (String) SPUtils.get(this, "token", "");
				/**
				 * 请求参数 token，用户token date，购车日期格式yyyy-mm-dd type，车辆类型，1小汽车，2大客车，3货车
				 * message 0不短信提醒，1短信提醒
				 */
				JSONObject json = JsonUtils.makeJson("token", token, "date",
						mPurchaseDate.getText().toString(), "type",
						parseCarType(mCarTypeResult.getText().toString()),
						"message", isRemember ? "1" : "0");

				HttpHelper.sendPost("carVerify", json,
						new HttpHelper.SuccessCallBack() {

							@Override
							public void onSuccess(ResponseInfo<String> responseResult) {
								JSONObject deEncryptJson = JsonUtils.deEncryptJson(responseResult.result);// 解析数据
								// Both the decoded body and the header status are taken from the
								// same raw result; the spinner is closed before branching so it
								// goes away for every status.
								int statusCode = JsonUtils.getHeadStatusCode(responseResult.result);// 获取状态码

								DialogUtils.dismissProcessDialog();
								// 200 shows the inspection tip, 417 opens the shared confirm
								// dialog, and any other status shows the server's message text.
								if (200 == statusCode) {
									parseData(deEncryptJson);
								} else if (417 == statusCode) {
									DialogUtils.showConfrimDialog(CarCheckRemindActivity.this);
								} else {
									ToastUtils.showSafeTost(UIUtils.getContext(),
											JsonUtils.getMsg(responseResult.result));
								}
							}
						}, new HttpHelper.FailureCallBack() {
							
							@Override
							public void onFailure(HttpException e, String msg) {
								// Network failure also closes the spinner, so no path leaves it
								// open after a request starts.
								DialogUtils.dismissProcessDialog();
								ToastUtils.showSafeTost(UIUtils.getContext(),
										UIUtils.getString(R.string.net_problem));
							}
						});
			}

		}
	}

	/*
	 * 时间验证
	 */
	private boolean CompareToDate() {
		// Returns false when the date is after now or cannot be parsed, but only the future case
		// shows a toast. A date equal to today parses to midnight, which is not after the current
		// time, so it passes.
		boolean flag = true;

		// 首先获取到当前时间
		long now = System.currentTimeMillis();
		Date currTime = new Date(now);

		SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd");

		try {

			// 日期不能够超过当前日期
			Date boughtDate = fm.parse(purchase_date);

			if (boughtDate.after(currTime)) {
				ToastUtils
						.showSafeTost(UIUtils.getContext(), "您输入的购车日期不能超过当前日期");
				flag = false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
			flag = false;
		}

		return flag;
	}

	/**
	 * Any text other than the first two labels, including an empty string, maps to "3";
	 * requestService only calls this after confirming the type is not empty.
	 */
	protected String parseCarType(String carTypeName) {
		if ("小汽车".equals(carTypeName)) {
			return "1";
		} else if ("大客车".equals(carTypeName)) {
			return "2";
		} else {
			return "3";
		}
	}

	/**
	 * Expects body.tip_date in the decoded response; if either key is missing, getJSONObject or
	 * getString throws JSONException, which is caught and printed, so no dialog appears.
	 */
	protected void parseData(JSONObject deEncryptJson) {
		try {
			JSONObject body = deEncryptJson.getJSONObject("body");

			String tip_date = body.getString("tip_date");

			// 弹出提示框
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View v = View.inflate(this, R.layout.dialog_remind, null);
			TextView mRemindContent = (TextView) v
					.findViewById(R.id.remind_content);
			mRemindContent.setText("尊敬的用户您好！您的爱车将在" + tip_date + "进行下一次车审,"
					+ "请提前做好相关安排！");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

				}
			});
			builder.setView(v);
			builder.create().show();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * One animation instance drives all three form rows so they enter together; the submit button
	 * and image get their own timings.
	 */
	private void initAnim() {

		Animation animation1 = AnimationUtils.loadAnimation(this,
				R.anim.service_in_1);
		mPurchaseDate.startAnimation(animation1);
		mCarType.startAnimation(animation1);
		mRememberInfo.startAnimation(animation1);

		Animation animation2 = AnimationUtils.loadAnimation(this,
				R.anim.service_in_2);
		mSubmit.startAnimation(animation2);

		Animation animation3 = AnimationUtils.loadAnimation(this,
				R.anim.service_img_in_alpha);
		mIv.startAnimation(animation3);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.car_type:
			showPopWindow();
			break;
		case R.id.date_of_bought_car:
			CalenderUtils.showDatePickerDialog(this, mPurchaseDate);
			break;
		case R.id.btn_submit:
			requestService();
			break;
		}
	}

	/**
	 * When checked, it stores the shown type and date under mobileNum; when unchecked, it removes
	 * both so the next initData leaves the form blank.
	 */
	private void write2Local() {

		// 把车辆类型以及购车日期传入
		if (mRememberInfo.isChecked()) {

			SPUtils.put(mobileNum,this, "USER_CAR_TYPE", mCarTypeResult.getText()
					.toString());
			SPUtils.put(mobileNum,this, "USER_PAY_CAR", mPurchaseDate.getText()
					.toString());

		} else {

			SPUtils.remove(mobileNum, this, "USER_CAR_TYPE");
			SPUtils.remove(mobileNum,this, "USER_PAY_CAR");
		}

	}

	/**
	 * The arrow rotates on open and rotates back in the dismiss listener; the popup takes
	 * mCarType's width so it lines up directly under the row.
	 */
	private void showPopWindow() {
		Animation animation3 = AnimationUtils.loadAnimation(this,
				R.anim.rotate_arrow);
		findViewById(R.id.arrow).startAnimation(animation3);
		MyPopupWindow window = new MyPopupWindow(this, mCarType.getWidth(),
				ViewGroup.LayoutParams.WRAP_CONTENT, mItems);
		window.showAsDropDown(mCarType, 0, 0);
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// 此处利用动画设置箭头方向.
				Animation animation3 = AnimationUtils.loadAnimation(
						CarCheckRemindActivity.this, R.anim.rotate_reverse_arrow);
				mCarType.findViewById(R.id.arrow).startAnimation(animation3);
			}
		});

		// 获取点击条目的位置
		window.setOnItemClickListener(new PopWindowAdapter.onItemClickListener() {

			@Override
			public void click(int position, View view) {
				// 此处进行数据处理
				mCarTypeResult.setText(mItems.get(position));
			}
		});
	}

	
	@Override
	protected void onPause() {
		// The event is logged on every pause, not only when the screen is closed.
		super.onPause();
		
		//友盟事件统计
		MobclickAgent.onEvent(this,"cstx");
	}

}
