/*
 * Shows the signed-in user's profile, read from values stored through SPUtils, and lets each row
 * be edited in place: nickname and plate number through a text dialog, gender through a list,
 * purchase date through CalenderUtils, car type through SelectCarTypeBrandActivity, and the head
 * photo through camera-plus-crop or a gallery pick. Edits stay only in the TextViews and a few
 * fields until the submit text is tapped. Submission first uploads a changed head photo as Base64
 * inside JSON, then posts the profile fields. A 200 reply to the profile post copies the on-screen
 * values back into SPUtils and closes the screen. The photo passes between steps as head.png in
 * the cache directory, gated by hasChangeImage.
 */
package net.mirerex.cheyouyou.activity.selfcenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.activity.BaseActivity;
import net.mirerex.cheyouyou.activity.SelectCarTypeBrandActivity;
import net.mirerex.cheyouyou.domain.PaiLiangInfo;
import net.mirerex.cheyouyou.utils.BitmapHelper;
import net.mirerex.cheyouyou.utils.CalenderUtils;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.FormatUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;
import net.mirerex.cheyouyou.view.RoundImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc : 编辑个人信息模块
 * 
 */
public class EditSelfInfoActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView mTitle;
	private TextView mSubmit;
	private ImageView mBack;
	private ImageView mIvRight;
	private RoundImageView mHeadPhoto;

	private TextView mNickName;
	private TextView mGender;
	private TextView mPhoneNumber;
	private TextView mCarNumber;
	private TextView mCarType;
	private TextView mPurchaseDate;
	/**
	 * Handle to cacheDir/head.png, assigned in uploadImage and deleted by its success callback
	 * after the photo is accepted.
	 */
	private File file;

	private RelativeLayout mHeadInfo;
	private RelativeLayout mNickNameInfo;
	private RelativeLayout mGenderInfo;
	private RelativeLayout mCarNumberInfo;
	private RelativeLayout mCarTypeInfo;
	private RelativeLayout mPurchaseDateInfo;
	/**
	 * Becomes true only after a picked or cropped bitmap has been written to head.png, so an
	 * existing head.png alone never triggers a photo upload.
	 */
	private boolean hasChangeImage = false;

	/**
	 * Set true either when the photo upload returns 200 or when there is no photo to send, just
	 * before uploadJson runs.
	 */
	private boolean isImageUploadSuccess;

	private boolean isUserInfoUploadSuccess;

	/**
	 * Request codes for startActivityForResult; a camera result is sent on to the cropper, whose
	 * result comes back under PHOTO_PICKED_WITH_DATA, so both photo paths end in the same branch.
	 */
	private static final int CAMERA_WITH_DATA = 1;
	private static final int PHOTO_PICKED_WITH_DATA = 2;
	private static final int CAR_TYPE_WITH_DATA = 3;

	private AlertDialog alertDialog;

	/**
	 * Evaluated once, when the class loads, from the external storage root.
	 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	private File mCurrentPhotoFile;

	private Button mTakePic;

	private Button mSelectPic;

	private String mCarBrandName;

	private String mCarPaiLiang;

	private boolean isChagedCarInfo = false;

	private PaiLiangInfo mPaiLiangInfo;

	/**
	 * Stays 0 until a car type is chosen on this screen; uploadJson then sends the stored
	 * car_model_id instead.
	 */
	private int mCarTypeId;

	private String mCarBrandLogUrl;

	private String carModelName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_self_info);

		mTitle = (TextView) findViewById(R.id.title_text);
		mTitle.setText("个人信息");
		mTitle.setTextColor(Color.BLACK);
		mSubmit = (TextView) findViewById(R.id.title_right_text);
		mSubmit.setText("提交");
		mSubmit.setVisibility(View.VISIBLE);
		mBack = (ImageView) findViewById(R.id.title_left_btn);
		mBack.setImageResource(R.drawable.black_back_arrow_selector);

		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mIvRight = (ImageView) findViewById(R.id.title_right_btn);
		mIvRight.setVisibility(View.GONE);

		// initUserInfo reads these same keys again, together with car_model.
		mCarBrandName = (String) SPUtils.get(UIUtils.getContext(), "car_brand",
				"");
		mCarPaiLiang = (String) SPUtils.get(UIUtils.getContext(),
				"car_pailiang", "");

		mHeadPhoto = (RoundImageView) findViewById(R.id.head_phone);
		mNickName = (TextView) findViewById(R.id.nickname);
		mGender = (TextView) findViewById(R.id.gender);
		mPhoneNumber = (TextView) findViewById(R.id.phone_number);
		mCarNumber = (TextView) findViewById(R.id.car_number);
		mCarType = (TextView) findViewById(R.id.tv_car_type);
		mPurchaseDate = (TextView) findViewById(R.id.purchase_date);

		mHeadInfo = (RelativeLayout) findViewById(R.id.head);
		mNickNameInfo = (RelativeLayout) findViewById(R.id.rl_nickname);
		mGenderInfo = (RelativeLayout) findViewById(R.id.rl_gender);
		mCarNumberInfo = (RelativeLayout) findViewById(R.id.rl_car_number);
		mCarTypeInfo = (RelativeLayout) findViewById(R.id.rl_car_type);
		mPurchaseDateInfo = (RelativeLayout) findViewById(R.id.rl_car_purchase_date);

		mHeadInfo.setOnClickListener(this);
		mNickNameInfo.setOnClickListener(this);
		mGenderInfo.setOnClickListener(this);
		mCarNumberInfo.setOnClickListener(this);
		mCarTypeInfo.setOnClickListener(this);
		mPurchaseDateInfo.setOnClickListener(this);
		mSubmit.setOnClickListener(this);

		// Must run after every view above is bound, because it writes straight into them.
		initUserInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Fills each row from its SPUtils key and shows the hint "未设置" instead when the stored value
	 * is empty, so nothing is sent to the server at this point.
	 */
	private void initUserInfo() {
		// 头像初始化
		String headUrl = (String) SPUtils.get(this, "head_url", "");
		if (!TextUtils.isEmpty(headUrl)) {
			BitmapHelper.getBitmapUtils().display(mHeadPhoto, headUrl);
		} else {
			mHeadPhoto.setImageResource(R.drawable.head_photo_default);
		}

		// 姓名
		String name = (String) SPUtils.get(UIUtils.getContext(), "name", "");
		if (TextUtils.isEmpty(name)) {
			mNickName.setHint("未设置");
		} else {
			mNickName.setText(name);
		}

		// 性别
		String gender = (String) SPUtils.get(UIUtils.getContext(), "gender", "");
		if (TextUtils.isEmpty(gender)) {
			mGender.setHint("未设置");
		} else {
			mGender.setText(gender);
		}

		// 电话号码
		String phoneNumber = (String) SPUtils.get(UIUtils.getContext(),
				"mobile", "");
		if (TextUtils.isEmpty(phoneNumber)) {
			mPhoneNumber.setHint("未设置");
		} else {
			mPhoneNumber.setText(phoneNumber);
		}

		// 车牌号
		String carNumber = (String) SPUtils.get(UIUtils.getContext(),
				"car_num", "");
		if (TextUtils.isEmpty(carNumber)) {
			mCarNumber.setHint("未设置");
		} else {
			mCarNumber.setText(carNumber);
		}

		// 车型车款
		// 车品牌
		mCarBrandName = (String) SPUtils.get(UIUtils.getContext(), "car_brand",
				"");
		// 车型
		carModelName = (String) SPUtils.get(UIUtils.getContext(), "car_model",
				"");
		// 排量
		mCarPaiLiang = (String) SPUtils.get(UIUtils.getContext(),
				"car_pailiang", "");

		// The car row needs all three parts; for example brand "A", model "B" and displacement
		// "1.6" display as "A - B - 1.6", while any empty part leaves only the hint.
		if (TextUtils.isEmpty(mCarBrandName) || TextUtils.isEmpty(carModelName)
				|| TextUtils.isEmpty(mCarPaiLiang)) {
			mCarType.setHint("未设置");
		} else {
			mCarType.setText(mCarBrandName + " - " + carModelName + " - "
					+ mCarPaiLiang);
		}

		// 购车日期
		String purchaseDate = (String) SPUtils.get(UIUtils.getContext(),
				"buy_car_date", "");
		if (TextUtils.isEmpty(purchaseDate)) {
			mPurchaseDate.setHint("未设置");
		} else {
			mPurchaseDate.setText(purchaseDate);
		}
	}

	@Override
	public void onClick(View v) {
		// Handles the row clicks registered in onCreate and the two photo buttons registered in
		// showDialog; the shared listener lets one switch cover both.
		switch (v.getId()) {
		case R.id.title_right_text:
			submitChange();
			break;
		case R.id.rl_car_type:
			openCarTypePage();
			break;

		case R.id.head:
			showDialog();
			break;
		case R.id.rl_nickname:
			// The string "1" selects the nickname rules (15 characters, non-empty) and "2" the
			// plate rules (7 characters, FormatUtils check, upper case) in showEditDialog.
			showEditDialog((TextView) v.findViewById(R.id.nickname), "1");
			break;

		case R.id.rl_gender:
			showEditGenderDialog((TextView) v.findViewById(R.id.gender));
			break;

		case R.id.rl_car_number:
			showEditDialog((TextView) v.findViewById(R.id.car_number), "2");
			break;

		case R.id.rl_car_purchase_date:
			CalenderUtils.showDatePickerDialog(this,
					(TextView) v.findViewById(R.id.purchase_date));
			break;
		// The chooser dialog is dismissed right after the capture or pick intent is launched;
		// alertDialog is the instance stored by showDialog.
		case R.id.btn_take_photo:
			takePhoto();
			alertDialog.dismiss();
			break;
		case R.id.btn_pick_photo:
			selectPhoto();
			alertDialog.dismiss();
			break;

		default:
			break;
		}
	}

	/**
	 * Writes the chosen entry of R.array.gender, looked up by the tapped index, into mGender;
	 * uploadJson later maps that text to a code.
	 */
	private void showEditGenderDialog(final TextView tv) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(R.array.gender, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				mGender.setText(getResources().getStringArray(R.array.gender)[which]);
			}
		});
		builder.show();
	}

	/**
	 * Opens a text dialog pre-filled with the row's current text, with the cursor at its end. The
	 * positive button validates the entry according to type and either copies it into the row or
	 * keeps the dialog open.
	 */
	private void showEditDialog(final TextView tv, final String type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.create();

		View v = View.inflate(this, R.layout.dialog_edit_self_info, null);

		final EditText et = (EditText) v.findViewById(R.id.content);
		et.setText(tv.getText());
		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// The length limit is installed on the first edit and reinstalled on each later
				// one: 15 characters for a nickname, 7 for a plate.
				if ("1".equals(type)) {
					et.setFilters(new InputFilter[] { new LengthFilter(15) });
				} else if ("2".equals(type)) {
					et.setFilters(new InputFilter[] { new LengthFilter(7) });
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
		et.setSelection(et.getText().length());

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				if ("1".equals(type)) {
					if (TextUtils.isEmpty(et.getText().toString().trim())) {

						ToastUtils.showSafeTost(UIUtils.getContext(),
								"输入的内容不能为空");

						// Clearing the inherited mShowing flag makes the dismiss that follows a
						// button press return early, so the dialog stays open for the user to
						// correct the entry. If the field lookup fails, the exception is printed
						// and the dialog closes as usual.
						try {
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							// 将mShowing变量设为false，表示对话框已关闭
							field.set(dialog, false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// Resets mShowing to true so that an entry accepted after an earlier
						// rejection lets the dialog close normally.
						try {
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
						tv.setText(et.getText().toString());
					}
				}

				if ("2".equals(type)) {
					// For example, an entry rejected by FormatUtils.isValideCarNumber keeps the
					// dialog open and shows a toast, while an accepted entry is stored in upper
					// case.
					if (!FormatUtils.isValideCarNumber(et.getText().toString()
							.trim())) {
						try {
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							// 将mShowing变量设为false，表示对话框已关闭
							field.set(dialog, false);
						} catch (Exception e) {
							e.printStackTrace();
						}
						ToastUtils.showSafeTost(UIUtils.getContext(),
								"请输入合法的车牌号");
					} else {
						try {
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
						tv.setText(et.getText().toString().toUpperCase());
					}
				}
			}
		});

		// Cancel also sets mShowing back to true; otherwise a dialog left open by a rejected entry
		// could not be closed.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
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

		builder.setView(v);
		builder.show();
	}

	/**
	 * Submission is chained. uploadImage runs first and calls uploadJson when it finishes, or
	 * right away when no new photo was chosen. The progress dialog is dismissed by uploadJson's
	 * callbacks, or by uploadImage's when the photo is not taken.
	 */
	private void submitChange() {
		DialogUtils.showProcessDialog(this, "提交中...");

		// 上传图片
		uploadImage();
	}

	private void uploadJson() {

		// 上传json
		String token = (String) SPUtils.get(this, "token", "");
		String genderTemp = mGender.getText().toString();
		String gender = "";
		if (!TextUtils.isEmpty(genderTemp.trim())) {

			// Blank gender text sends an empty string; "男" sends "M", and any other non-blank text
			// sends "F".
			gender = "男".equals(genderTemp) ? "M" : "F";
		}
		// Values are built from the current row text, not from stored values. For example,
		// mCarTypeId 35 gives "35", and 0 gives the stored car_model_id, which defaults to "0".
		JSONObject requestJsonBody = JsonUtils.makeJson("token", token, "name",
				mNickName.getText().toString(), "gender", gender, "car_num",
				mCarNumber.getText().toString(), "car_model_id",
				(mCarTypeId == 0 ? (String) SPUtils.get(this, "car_model_id","0")
						: mCarTypeId) + "", "buy_car_date",
				mPurchaseDate.getText().toString());

		HttpHelper.sendPost("editUser", requestJsonBody,
				new HttpHelper.SuccessCallBack() {

					@Override
					public void onSuccess(ResponseInfo<String> responseResult) {

						DialogUtils.dismissProcessDialog();

						// 解码数据，拿到head
						int headStatusCode = JsonUtils
								.getHeadStatusCode(responseResult.result);

						// Only a 200 reply persists the edits through refreshUserInfo, shows the
						// success toast and closes the activity.
						if (200 == headStatusCode) {
							isUserInfoUploadSuccess = true;
							if (isImageUploadSuccess || isUserInfoUploadSuccess) {
								// 把用户信息保存到本地
								refreshUserInfo();
								showSuccessToast();
								finish();
							}

						} else if (417 == headStatusCode) {
							// Status 417 hides the progress dialog and shows DialogUtils' confirm
							// dialog instead of a message.
							DialogUtils.dismissProcessDialog();
							DialogUtils.showConfrimDialog(EditSelfInfoActivity.this);
						} else {
							// Any other status shows the message that JsonUtils.getMsg extracts
							// from the reply, and the screen stays open for another attempt.
							ToastUtils.showSafeTost(EditSelfInfoActivity.this,
									JsonUtils.getMsg(responseResult.result,true));
						}

					}
				}, new HttpHelper.FailureCallBack() {

					@Override
					public void onFailure(HttpException e, String msg) {
						// On a network failure nothing is written to SPUtils, so the stored
						// profile stays as it was.
						isUserInfoUploadSuccess = false;
						DialogUtils.dismissProcessDialog();
						showFaileToast();
					}

				});
	}

	private void uploadImage() {

		String photoStr = "";
		// Same path that onActivityResult writes the chosen bitmap to.
		file = new File(getCacheDir().getAbsoluteFile() + "/head.png");
		if (file.exists() && hasChangeImage) {
			try {
				FileInputStream fileInputStream = new FileInputStream(file);
				// The buffer is sized to the whole file and filled by one read; if reading throws,
				// photoStr remains empty and the request is still sent.
				byte[] buf = new byte[(int) file.length()];
				fileInputStream.read(buf);
				// Base64.DEFAULT inserts line breaks into the output, and the server receives that
				// text unchanged.
				byte[] encode = Base64.encode(buf, Base64.DEFAULT);
				photoStr = new String(encode, "utf-8");
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// 上传图片
			String token = (String) SPUtils.get(this, "token", "");
			JSONObject requestJsonBody = JsonUtils.makeJson("token", token,
					"photo", photoStr);

			HttpHelper.sendPost("uploadimage", requestJsonBody,
					new HttpHelper.SuccessCallBack() {

						@Override
						public void onSuccess(ResponseInfo<String> responseResult) {

							// 解码数据，拿到head
							JSONObject bodyJson = JsonUtils
									.deEncryptJson(responseResult.result);

							int headStatusCode = JsonUtils
									.getHeadStatusCode(responseResult.result);

							if (headStatusCode == 200) {
								try {
									// 保存用户的头像url
									SPUtils.put(
											UIUtils.getContext(),
											"head_url",
											bodyJson.getJSONObject("body")
													.getString("photo"));
									isImageUploadSuccess = true;
									// The cached file is removed only after success, and the
									// profile post is chained here, so the two requests never run
									// at the same time.
									file.delete();
									uploadJson();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else if (headStatusCode == 417) {
								DialogUtils.dismissProcessDialog();
								DialogUtils
										.showConfrimDialog(EditSelfInfoActivity.this);
							} else {
								DialogUtils.dismissProcessDialog();
								ToastUtils.showSafeTost(UIUtils.getContext(),
										JsonUtils.getMsg(responseResult.result));
							}
						}
					}, new HttpHelper.FailureCallBack() {

						@Override
						public void onFailure(HttpException e, String msg) {
							DialogUtils.dismissProcessDialog();
							ToastUtils.showSafeTost(UIUtils.getContext(),
									UIUtils.getResource().getString(
											R.string.net_problem));
						}

					});
		} else {
			// With no new photo, the profile post starts at once under the progress dialog opened
			// by submitChange.
			isImageUploadSuccess = true;
			uploadJson();
		}
	}

	/**
	 * Image-only toast, centred on the screen, that shows the submit_fail drawable.
	 */
	protected void showFaileToast() {
		ImageView iv = new ImageView(this);
		iv.setImageResource(R.drawable.submit_fail);
		Toast toast = new Toast(this);
		toast.setView(iv);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Copies the accepted row text into SPUtils under the same keys initUserInfo reads, so the
	 * next visit shows what was submitted.
	 */
	protected void refreshUserInfo() {

		// 更新userinfo
		SPUtils.put(this, "name", mNickName.getText().toString());
		SPUtils.put(this, "gender", mGender.getText().toString());
		SPUtils.put(this, "mobile", mPhoneNumber.getText().toString());
		SPUtils.put(this, "car_num", mCarNumber.getText().toString());
		// The car keys are written only when a car type was chosen on this screen; otherwise the
		// stored car data is left as it was.
		if (mPaiLiangInfo != null) {
			SPUtils.put(this, "car_brand", mCarBrandName);
			SPUtils.put(this, "car_model", mPaiLiangInfo.getName());
			SPUtils.put(this, "car_pailiang", mPaiLiangInfo.getPailiang());
			SPUtils.put(this, "car_year", mPaiLiangInfo.getYear());
			SPUtils.put(this, "car_chan_di", mPaiLiangInfo.getChanDi());
			SPUtils.put(this, "car_model_id", mPaiLiangInfo.getId()+"");
			SPUtils.put(this, "car_brand_logo_url", mPaiLiangInfo.getLogoUrl());
		}
		SPUtils.put(this, "buy_car_date", mPurchaseDate.getText().toString());

	}

	protected void showSuccessToast() {
		ImageView iv = new ImageView(this);
		iv.setImageResource(R.drawable.submit_success);
		Toast toast = new Toast(this);
		toast.setView(iv);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * The chosen brand, model and PaiLiangInfo come back through onActivityResult under
	 * CAR_TYPE_WITH_DATA.
	 */
	private void openCarTypePage() {
		Intent intent = new Intent(this, SelectCarTypeBrandActivity.class);
		startActivityForResult(intent, CAR_TYPE_WITH_DATA);
	}

	private void selectPhoto() {
		Intent intent = getPhotoPickIntent();
		startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
	}

	/**
	 * The crop extras ask the picker for a square 92x92 image returned inline as the "data" extra,
	 * which is what the PHOTO_PICKED_WITH_DATA branch reads.
	 */
	public static Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 92);
		intent.putExtra("outputY", 92);
		intent.putExtra("return-data", true);
		return intent;
	}

	/**
	 * The capture always goes to the same file name inside PHOTO_DIR, so each new photo replaces
	 * the one before it.
	 */
	private void takePhoto() {
		mCurrentPhotoFile = new File(PHOTO_DIR, "/head.jpg");
		Intent intent = getTakePickIntent(mCurrentPhotoFile);
		startActivityForResult(intent, CAMERA_WITH_DATA);
	}

	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		// With EXTRA_OUTPUT the camera writes the full photo to the file; that is why the
		// CAMERA_WITH_DATA branch uses mCurrentPhotoFile and not the returned intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed result in any of the three flows returns here and leaves the rows
		// and flags unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case CAMERA_WITH_DATA:
			doCropPhoto(mCurrentPhotoFile);
			break;
		case PHOTO_PICKED_WITH_DATA:

			// The 92x92 bitmap comes from either the gallery crop or doCropPhoto's crop of the
			// camera file.
			Bitmap photo = data.getParcelableExtra("data");

			File head = new File(UIUtils.getContext().getCacheDir()
					+ "/head.png");

			try {
				// PNG is lossless, so the quality value of 100 has no effect; hasChangeImage is
				// set only if the output stream could be opened.
				photo.compress(CompressFormat.PNG, 100, new FileOutputStream(
						head));
				hasChangeImage = true;
				mHeadPhoto.setImageBitmap(photo);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			break;

		case CAR_TYPE_WITH_DATA:
			// Copies the selection into the row and fields; refreshUserInfo later persists it from
			// mPaiLiangInfo and mCarBrandName.
			if (data != null) {
				isChagedCarInfo = true;
				
				mPaiLiangInfo = (PaiLiangInfo) data
						.getSerializableExtra("pailiang_info");
				
				mCarType.setText(data.getStringExtra("car_brand") + " - "
						+ mPaiLiangInfo.getName() + " - "
						+mPaiLiangInfo.getPailiang());
				// A non-zero id replaces the stored car_model_id in the next uploadJson.
				mCarTypeId = mPaiLiangInfo.getId();
				carModelName = data.getStringExtra("car_model");
				mCarBrandName = data.getStringExtra("car_brand");
				mCarPaiLiang = data.getStringExtra("car_pailiang");
				mCarBrandLogUrl = data.getStringExtra("car_brand_logo_url");

			}
			break;

		default:
			break;
		}

	}

	/**
	 * Sends the camera file to the cropper under PHOTO_PICKED_WITH_DATA; any exception while
	 * starting it is swallowed, and the head photo stays unchanged.
	 */
	protected void doCropPhoto(File f) {

		try {
			Intent intent = getCropImageIntent(Uri.fromFile(f));
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {

		}
	}

	public static Intent getCropImageIntent(Uri photoUri) {
		// Same crop extras as getPhotoPickIntent, so both photo sources produce the same 92x92
		// bitmap.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 92);
		intent.putExtra("outputY", 92);
		intent.putExtra("return-data", true);
		return intent;
	}

	/**
	 * Builds the photo source chooser. Its two buttons route to this activity's onClick, and the
	 * dialog is kept in alertDialog so that onClick can dismiss it.
	 */
	private void showDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		View v = View.inflate(this, R.layout.dialog_edit_photo, null);

		mTakePic = (Button) v.findViewById(R.id.btn_take_photo);
		mSelectPic = (Button) v.findViewById(R.id.btn_pick_photo);

		mTakePic.setOnClickListener(this);
		mSelectPic.setOnClickListener(this);

		builder.setView(v);

		alertDialog = builder.create();

		alertDialog.show();

	}

}
