/*
 * Collects a maintenance or oil-change appointment form and posts it to the server. Shop and car
 * type come back from two picker activities through onActivityResult, which fills the display
 * texts plus mSelectedShop and mCarId. The arrival time comes from an in-place date/time dialog
 * that rejects past days. On submit, isValideData checks the displayed texts in order, then the
 * fields go as JSON to "submitUpKeeper", and a 200 reply clears the form. mServiceType follows the
 * radio group and is sent as upKeepStatus.
 */
package net.mirerex.cheyouyou.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.domain.MaintainAppointModel;
import net.mirerex.cheyouyou.domain.PaiLiangInfo;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.FormatUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;

import org.json.JSONObject;

/**
 * 保养预约界面
 */
public class MaintainAppointmentActivity extends BaseActivity implements
		View.OnClickListener {
	private RelativeLayout mSelectShop;
	private RelativeLayout mSelectCarType;
	private RelativeLayout mChooseDate;
	private TextView mArriveDateAndTime;
	private TextView mShopName;
	private TextView mCarTypeName;
	private RadioButton mAppointMaintain;
	private RadioButton mApponitChange;
	private RadioGroup mRadio;

	private ImageView mRightImage;
	/**
	 * Set only from the shop picker's result, and submitInfoToService reads its ID as user_id.
	 * That read relies on the shop-name check having passed, since that text is filled only where
	 * this field is set.
	 */
	private MaintainAppointModel mSelectedShop;
	private Button mSubmitButton;
	private EditText mMiles;
	private EditText mUserName;
	private EditText mCarNumber;
	private EditText mUserPhone;
	/**
	 * Shared by every branch of onClick. The default branch starts whichever intent was stored
	 * last, and the record case sets it just before falling through.
	 */
	private Intent mIntent;
	private TextView mRecordText;
	private TextView mTitleText;

	private static final int SELECT_SHOP_REQUEST_CODE = 1;
	private static final int SELECT_CAR_TYPE_REQUEST_CODE = 2;

	/**
	 * Date-only pattern shared by the picker dialog. Parsing a "date time" string with it stops
	 * after the date part, so the comparisons in showDateTimePickerDialog work in whole days.
	 */
	private static final SimpleDateFormat format = new SimpleDateFormat(
			"yyyy-MM-dd");
	private ImageView mBack;
	// 服务类型
	private String mServiceType = "1";
	/**
	 * Id of the chosen displacement entry, kept as text and sent as carId. It stays null until a
	 * car type is picked.
	 */
	private String mCarId;
	/**
	 * Last date and time confirmed in the picker, as yyyy-MM-dd and zero-padded HH:mm.
	 */
	private String newDate;
	private String newTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintain_appointment_form);
		mTitleText = (TextView) findViewById(R.id.title_text);
		mRecordText = (TextView) findViewById(R.id.title_right_text);
		mSelectShop = (RelativeLayout) findViewById(R.id.rl_choose_shop);
		mSelectCarType = (RelativeLayout) findViewById(R.id.ll_choose_car_type);
		mRightImage = (ImageView) findViewById(R.id.title_right_btn);
		mChooseDate = (RelativeLayout) findViewById(R.id.ll_choose_date);
		mArriveDateAndTime = (TextView) findViewById(R.id.tv_choose_date);
		mRadio = (RadioGroup) findViewById(R.id.radioGroup);
		mAppointMaintain = (RadioButton) findViewById(R.id.maintain_appoint);
		mApponitChange = (RadioButton) findViewById(R.id.apponit_change);

		mShopName = (TextView) findViewById(R.id.tv_choose_shop);
		mCarTypeName = (TextView) findViewById(R.id.tv_choose_car_type);
		mMiles = (EditText) findViewById(R.id.input_miles);
		mUserName = (EditText) findViewById(R.id.input_username);
		mCarNumber = (EditText) findViewById(R.id.input_car_number);
		mUserPhone = (EditText) findViewById(R.id.input_phone_number);

		mTitleText.setText("保养预约");
		mRecordText.setVisibility(View.VISIBLE);
		mRightImage.setVisibility(View.GONE);
		mRecordText.setTextColor(UIUtils.getResource().getColor(R.color.white));
		mRecordText.setText("记录");
		mSubmitButton = (Button) findViewById(R.id.btn_submit);
		mBack = (ImageView) findViewById(R.id.title_left_btn);

		// 如果是换油页面跳过的话,显示的就是换油选中
		if (getIntent().getStringExtra("change_oil") != null) {
			// The group listener is attached only below, so checking the button here does not
			// update mServiceType and it is set by hand.
			mApponitChange.setChecked(true);
			mServiceType = "2";
		}

		mRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any other checked id maps to "2". clearData also triggers this listener when it
				// rechecks the maintenance button.
				if (R.id.maintain_appoint == checkedId) {
					mServiceType = "1";
				} else {
					mServiceType = "2";
				}
			}
		});
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mRecordText.setOnClickListener(this);
		mSelectShop.setOnClickListener(this);
		mSelectCarType.setOnClickListener(this);
		mChooseDate.setOnClickListener(this);
		mSubmitButton.setOnClickListener(this);

		mMiles.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// While the text starts with "0", a one-character length filter blocks further
				// input, so a leading zero cannot be followed by more digits until it is deleted.
				// Any other text gets an unlimited filter again, and the toast repeats on every
				// change that still starts with 0.
				if (mMiles.getText().toString().startsWith("0")) {
					mMiles.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1) });
					ToastUtils.showSafeTost(UIUtils.getContext(), "请输入合理公里数");
				} else {
					mMiles.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							Integer.MAX_VALUE) });
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Records the Umeng analytics event "byyy" each time this activity pauses.
		MobclickAgent.onEvent(this, "byyy");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// There is no break here: the record case only builds the intent and falls through to
		// default, which starts it.
		case R.id.title_right_text:
			mIntent = new Intent(this, MaintainAppointmentRecordActivity.class);
		default:
			startActivity(mIntent);
			break;
		case R.id.btn_submit:
			// 把信息提交给服务器端.
			submitInfoToService();
			break;
		case R.id.rl_choose_shop:
			// The picked shop comes back in onActivityResult under SELECT_SHOP_REQUEST_CODE.
			mIntent = new Intent(this, SelectShopActivity.class);
			startActivityForResult(mIntent, SELECT_SHOP_REQUEST_CODE);

			break;
		case R.id.ll_choose_date:
			// 弹出dialog，时间选择器.
			showDateTimePickerDialog(this, mArriveDateAndTime);
			break;
		case R.id.ll_choose_car_type:
			// 启动到品牌-排量页面.
			mIntent = new Intent(this, SelectCarTypeBrandActivity.class);
			// The picked brand and displacement come back in onActivityResult under
			// SELECT_CAR_TYPE_REQUEST_CODE.
			startActivityForResult(mIntent, SELECT_CAR_TYPE_REQUEST_CODE);
			break;
		}
	}

	/**
	 * 提交信息到服务器端.根据返回的状态码判断结果,如果是417需要重新登录.
	 */
	private void submitInfoToService() {
		// 如果提交的信息不合格，显示错误信息.
		if (!TextUtils.isEmpty(isValideData())) {
			// isValideData returns the first failing field's message, or "" when every check
			// passes, so any non-empty result becomes the toast.
			ToastUtils.showSafeTost(UIUtils.getContext(), isValideData());
		} else {
			// 显示进度条.
			DialogUtils.showProcessDialog(this, "正在提交...");
			// Token saved in shared preferences under "token". An empty string is sent when none
			// is stored.
			final String token = (String) SPUtils.get(this, "token", "");
			// Text values are sent untrimmed, although validation trimmed them. carId comes from
			// the car-type result and upKeepStatus from the radio group.
			JSONObject requestJsonBody = JsonUtils.makeJson(
					"token",
					token,
					"user_id", mSelectedShop.getID(),
					"arrviceTime", mArriveDateAndTime.getText().toString(),
					"km", mMiles.getText().toString(),
					"name", mUserName.getText().toString(),
					"carnum", mCarNumber.getText().toString(),
					"phone", mUserPhone.getText().toString(),
					"carId", mCarId,
					"upKeepStatus", mServiceType);
			
			HttpHelper.sendPost("submitUpKeeper", requestJsonBody,
					new HttpHelper.SuccessCallBack() {
						@Override
						public void onSuccess(ResponseInfo<String> responseResult) {
							DialogUtils.dismissProcessDialog();
							// The status code in the response head picks the branch. Any code
							// other than 200 or 417 shows the message taken from the response
							// body.
							int headStatusCode = JsonUtils.getHeadStatusCode(responseResult.result);
							// 如果提交成功，清除所有信息.
							if (200 == headStatusCode) {
								ToastUtils.showSafeTost(
										UIUtils.getContext(), "信息提交成功");
								// clearData empties the shop and car-type texts but leaves
								// mSelectedShop and mCarId set. The emptied texts make
								// isValideData demand new picks before the next submit.
								clearData();
							} else if ((417 == headStatusCode)) {
								DialogUtils.showConfrimDialog(MaintainAppointmentActivity.this);
							} else {
								// 其他提交失败显示返回的错误信息
								ToastUtils.showSafeTost(MaintainAppointmentActivity.this, JsonUtils.getMsg(
										responseResult.result, true));
							}
						}
					}, new HttpHelper.FailureCallBack() {
						@Override
						public void onFailure(HttpException e, String msg) {
							// The progress dialog is dismissed on both the success and the failure
							// callback.
							DialogUtils.dismissProcessDialog();
							ToastUtils.showSafeTost(UIUtils.getContext(),
									UIUtils.getResource().getString(
											R.string.net_problem));
						}
					});
		}
	}

	/**
	 * 检测输入是否合法.如果合法返回"",如果不合法返回错误信息
	 */
	private String isValideData() {
		// 检测店铺信息是否合法
		if (TextUtils.isEmpty(mShopName.getText().toString().trim())) {
			// Checks run in form order and stop at the first failure, so an empty shop name hides
			// every other error. The phone number must be non-empty before FormatUtils checks its
			// format.
			return "请选择店铺";
		} else if (TextUtils.isEmpty(mArriveDateAndTime.getText().toString()
				.trim())) {
			return "请填写到店时间";
		} else if (TextUtils.isEmpty(mMiles.getText().toString().trim())) {
			return "请填写公里数";
		} else if (TextUtils.isEmpty(mUserName.getText().toString().trim())) {
			return "请填写用户名";
		} else if (TextUtils.isEmpty(mCarNumber.getText().toString().trim())) {
			return "请填写车牌号";
		} else if (TextUtils.isEmpty(mUserPhone.getText().toString().trim())) {
			return "请填写手机号码";
		} else if (!FormatUtils.isValidePhoneNumber(mUserPhone.getText()
				.toString().trim())) {
			return "无效的手机号码";
		} else if (TextUtils.isEmpty(mCarTypeName.getText().toString().trim())) {
			return "请选择车型";
		} else {
			return "";
		}
	}

	protected void clearData() {
		// Checking the maintenance button fires the group listener, which resets mServiceType to
		// "1" if the oil-change button was checked.
		mAppointMaintain.setChecked(true);
		mShopName.setText("");
		mArriveDateAndTime.setText("");
		mMiles.setText("");
		mUserName.setText("");
		mCarNumber.setText("");
		mUserPhone.setText("");
		mCarTypeName.setText("");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null data intent is ignored. resultCode is not examined, so any returned intent is
		// applied.
		if (data != null) {
			switch (requestCode) {
			case SELECT_SHOP_REQUEST_CODE:
				mSelectedShop = (MaintainAppointModel) data
						.getSerializableExtra("shop_info");
				mShopName.setText(mSelectedShop.getU_COMPANY_NAME());// 显示选中的店铺
				break;
			case SELECT_CAR_TYPE_REQUEST_CODE:
				if (data != null) {
					// 选择车型工作返回回来的结果
					PaiLiangInfo paiLiangInfo = (PaiLiangInfo) data
							.getSerializableExtra("pailiang_info");
					// The display text is "brand - name - displacement". For example, brand "A",
					// name "B" and displacement "1.6" give "A - B - 1.6". The brand extra is
					// trimmed before joining.
					mCarTypeName.setText(data.getStringExtra("car_brand").trim()
							+ " - " + paiLiangInfo.getName() + " - "
							+ paiLiangInfo.getPailiang());
					mCarId = paiLiangInfo.getId() + "";
				}
				break;
			}

		}
	}

	private void showDateTimePickerDialog(final Context context,
			final TextView dateTimeView) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// 加载层级xml.
		View view = View.inflate(context,
				R.layout.dialog_date_time_picker, null);
		final DatePicker datePicker = (DatePicker) view
				.findViewById(R.id.date_picker);
		final TimePicker timePicker = (TimePicker) view
				.findViewById(R.id.time_picker);
		// 24-hour mode, so hours 0 to 23 feed the HH:mm text directly.
		timePicker.setIs24HourView(true);
		builder.setView(view);
		// 设置确定按钮监听
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 日期格式.
				newDate = format.format(datePicker.getCalendarView()
						.getDate());
				// Values up to 9 get a leading zero, so hour 7 and minute 5 give "07:05", while 14
				// and 30 give "14:30".
				newTime = (timePicker.getCurrentHour() <= 9 ? "0"
						+ timePicker.getCurrentHour() : timePicker
						.getCurrentHour())
						+ ":"
						+ (timePicker.getCurrentMinute() <= 9 ? "0"
								+ timePicker.getCurrentMinute() : timePicker
								.getCurrentMinute());
				String date = newDate + " " + newTime;
				String current = format
						.format(System.currentTimeMillis());
				Date today;
				try {
					// Both strings are parsed with the date-only pattern, so today is midnight of
					// the current day and pickedDate is midnight of the picked day. The time text
					// after the date is ignored.
					today = format.parse(current);
					Date pickedDate;
					pickedDate = format.parse(date);
					// This is the difference in whole days. A day one day earlier gives -86400000
					// / 86400000 = -1 and is rejected, while any time on today's date gives 0 and
					// is accepted.
					long betweenDate = (pickedDate.getTime() - today.getTime())
							/ (60 * 60 * 24 * 1000);
					if (betweenDate < 0) {
						ToastUtils.showSafeTost(UIUtils.getContext(),
								"预约时间不能是过去时间");// 如果是过去时间,不能关闭Dialog
						try {
							// Clearing the mShowing flag on the Dialog superclass makes the
							// dismiss that follows this button handler skip closing, so the dialog
							// stays open for another pick.
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							// Restoring the flag lets the automatic dismiss close the dialog, even
							// after an earlier rejected pick left it false.
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, true);
						} catch (Exception e) {
							e.printStackTrace();

						}
						dateTimeView.setText(newDate + " " + newTime);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});

		// 设置取消监听
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel restores the flag too, so a dialog held open by a rejected pick can still
				// close through this button.
				try {
					Field field = dialog.getClass().getSuperclass()
							.getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, true);
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		});
		// Touches outside the dialog are ignored, so a stray tap does not dismiss the picker.
		builder.show().setCanceledOnTouchOutside(false);
	}
}
