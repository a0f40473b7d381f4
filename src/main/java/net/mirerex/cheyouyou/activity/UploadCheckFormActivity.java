/*
 * Lets the user photograph an insurance policy, crop it, and upload it as Base64 inside a JSON
 * POST. A tap on the upload text first checks for a stored car model id, then starts the camera,
 * which writes to mCurrentPhotoFile. onActivityResult hands that file to the system crop screen,
 * which overwrites the same file. The crop result and a gallery pick both return under
 * PHOTO_PICKED_WITH_DATA, and both lead to uploadPolicy. The camera, crop and upload steps all
 * share that one file, and on a 200 reply the returned photo URL is saved to shared preferences.
 */
package net.mirerex.cheyouyou.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.File;
import java.io.FileInputStream;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadCheckFormActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView mTitleText;
	private TextView mUploadImage;
	private ImageView mBack;
	// The camera and crop write to this fixed path; set here too, so that it survives the activity
	// being recreated while the camera or crop screen is in front.
	private File mCurrentPhotoFile = new File(PHOTO_DIR, "/" + "check_form" + ".jpg");
	private Button mTakePic;
	private Button mSelectPic;
	private AlertDialog alertDialog;

	/**
	 * Request code for the camera; a successful shot goes on to the crop step, not straight to
	 * upload.
	 */
	private static final int CAMERA_WITH_DATA = 1;
	/**
	 * The crop screen and the gallery picker share this request code, so onActivityResult sends
	 * both of their results to uploadPolicy.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 2;
	/**
	 * Photos go in the camera folder of shared external storage; the path is fixed once, when the
	 * class loads.
	 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_check_form);

		mTitleText = (TextView) findViewById(R.id.title_text);
		mTitleText.setText("上传保单送保养");

		mUploadImage = (TextView) findViewById(R.id.upload_image);
		mUploadImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uploading needs a non-empty car_model_id in preferences; otherwise the user gets
				// a toast and the camera is not opened.
				if (!TextUtils.isEmpty((String) SPUtils.get(UIUtils
						.getContext(), "car_model_id", ""))) {
					takePhoto();
				} else {
					ToastUtils.showSafeTost(UIUtils.getContext(),
							"亲，要去个人中心完善资料后才能上传保单领保险喔~");
				}
			}
		});
		mBack = (ImageView) findViewById(R.id.title_left_btn);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Builds a new dialog with take and pick buttons on each call; both buttons go to this
	 * activity's onClick, which dismisses alertDialog, so alertDialog must be set here before
	 * either button is tapped.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			// Same car_model_id check as the upload text; the dialog is dismissed only when the
			// check passes, so on failure it stays open and the pick button can still be used.
			if (!TextUtils.isEmpty((String) SPUtils.get(UIUtils.getContext(),
					"car_model_id", ""))) {
				takePhoto();
				alertDialog.dismiss();
			} else {
				ToastUtils.showSafeTost(UIUtils.getContext(),
						"亲，要去个人中心完善资料后才能上传保单领保养喔~");
			}
			break;
		case R.id.btn_pick_photo:
			selectPhoto();
			alertDialog.dismiss();
			break;
		default:
			break;
		}
	}

	private void selectPhoto() {
		Intent intent = getPhotoPickIntent();
		startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
	}

	/**
	 * Gallery pick intent whose crop extras ask for a 92x92 square, with the bitmap returned in
	 * the result intent.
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

	private void takePhoto() {
		// The path is reassigned to the same fixed location, so each new shot overwrites the
		// previous one.
		mCurrentPhotoFile = new File(PHOTO_DIR, "/" + "check_form" + ".jpg");
		Intent intent = getTakePickIntent(mCurrentPhotoFile);
		startActivityForResult(intent, CAMERA_WITH_DATA);
	}

	public static Intent getTakePickIntent(File f) {
		// EXTRA_OUTPUT makes the camera write the full-size image to f instead of returning a
		// thumbnail.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, so no upload starts and the progress dialog is never
		// shown.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAMERA_WITH_DATA:
				doCropPhoto(mCurrentPhotoFile);
				break;
			case PHOTO_PICKED_WITH_DATA:
				uploadPolicy();
				break;
			default:
				break;
			}
		}
	}

	protected void doCropPhoto(File f) {
		try {
			// 启动gallery去剪辑这个照片
			final Intent intent = getCropImageIntent(Uri.fromFile(f));
			// The crop result is requested under PHOTO_PICKED_WITH_DATA, so a successful crop
			// leads straight to uploadPolicy.
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			// No crop screen on this device: the camera shot is uploaded as it is.
			uploadPolicy();
		}
	}

	// 调用系统的裁剪功能
	public Intent getCropImageIntent(Uri photoUri) {
		// The output size is the screen size in pixels; on a 1080x1920 portrait screen, for
		// example, that is 1080x1920, which matches the 9:16 aspect requested below.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int w_screen = dm.widthPixels;
		int h_screen = dm.heightPixels;
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 9);
		intent.putExtra("aspectY", 16);
		intent.putExtra("outputX", w_screen);
		intent.putExtra("outputY", h_screen);
		// The crop writes back over the camera file it read, so uploadPolicy finds the cropped
		// image at the same path; return-data false keeps the bitmap out of the result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(mCurrentPhotoFile));
		intent.putExtra("return-data", false);
		return intent;
	}

	private void uploadPolicy() {
		// Shown before the file is read; both HTTP callbacks dismiss it, so it stays up until the
		// request ends.
		DialogUtils.showProcessDialog(UploadCheckFormActivity.this, "上传中");
		String imageData = "";
		try (FileInputStream fileInputStream = new FileInputStream(
					mCurrentPhotoFile)) {
			// The buffer is sized to the whole file, then Base64-encoded with DEFAULT flags, which
			// insert a line break every 76 output characters.
			byte[] buf = new byte[(int) mCurrentPhotoFile.length()];
			fileInputStream.read(buf);
			byte[] decode = Base64.encode(buf, Base64.DEFAULT);
			imageData = new String(decode, "utf-8");
		} catch (Exception e) {
			// If the read fails, imageData keeps its initial value and the request is still sent.
			e.printStackTrace();
		}
		// The request body pairs the stored login token with the encoded image.
		JSONObject requestJsonBody = JsonUtils.makeJson("token",
				(String) SPUtils.get(UploadCheckFormActivity.this, "token", ""),
				"photo", imageData);
		HttpHelper.sendPost("upPolicy", requestJsonBody,
				new HttpHelper.SuccessCallBack() {
					@Override
					public void onSuccess(
							ResponseInfo<String> responseResult) {
						DialogUtils.dismissProcessDialog();
						JSONObject bodyJson = JsonUtils
								.deEncryptJson(responseResult.result);
						int statusCode = JsonUtils
								.getHeadStatusCode(responseResult.result);
						// On 200, the photo URL found under body.photo in the decrypted reply is
						// saved as policy_url; 417 opens the confirm dialog; any other code shows
						// the server's message.
						if (200 == statusCode) {
							try {
								SPUtils.put(UIUtils.getContext(), "policy_url",
										bodyJson.getJSONObject("body")
												.getString("photo"));
								ToastUtils.showSafeTost(
										UploadCheckFormActivity.this, "上传成功");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else if (417 == statusCode) {
							DialogUtils
									.showConfrimDialog(UploadCheckFormActivity.this);
						} else {
							ToastUtils.showSafeTost(UIUtils.getContext(),
									JsonUtils.getMsg(responseResult.result));
						}
					}
				}, new HttpHelper.FailureCallBack() {
					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure only closes the dialog and shows the generic network
						// message; nothing is retried.
						DialogUtils.dismissProcessDialog();
						ToastUtils.showSafeTost(UIUtils.getContext(),
								UIUtils.getResource()
										.getString(R.string.net_problem));
					}
				});
	}
}
