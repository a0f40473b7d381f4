/*
 * Opens the camera in onResume, shows its preview on a SurfaceView and tries to read a QR code
 * from every preview frame. Decoded text that parses into a ShopPayInfo with both shopid and money
 * set is passed as the "code_info" extra to ScanToPayActivity, and this screen closes; any other
 * code is ignored and scanning goes on. The camera is released in onPause. mHasSurface lets
 * preview start from whichever of onResume or surfaceCreated runs last.
 */
package net.mirerex.cheyouyou.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.domain.ShopPayInfo;
import net.mirerex.cheyouyou.utils.GsonUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;

/**
 * 扫一扫：从相机预览帧中识别商户付款二维码（JSON：shopName、money、serviceId、shopid），
 * 识别后进入扫码支付页
 */
public class ScanActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private SurfaceView mPreview;
	private Camera mCamera;
	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed; onResume checks it to start preview
	 * at once or wait for the callback.
	 */
	private boolean mHasSurface;
	/**
	 * Limits the request to one; the permission dialog pauses and resumes the activity, and
	 * without this flag every such resume would ask again.
	 */
	private boolean mAskedPermission;
	/**
	 * One reader serves every frame and is reset after each attempt.
	 */
	private final QRCodeReader mReader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_scan);
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText("扫一扫");
		title.setTextColor(Color.BLACK);
		ImageView back = (ImageView) findViewById(R.id.title_left_btn);
		back.setImageResource(R.drawable.black_back_arrow_selector);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mPreview = (SurfaceView) findViewById(R.id.preview_view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Android 6 起相机权限要在运行时申请；拒绝则在 onRequestPermissionsResult 里退出
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			if (!mAskedPermission) {
				mAskedPermission = true;
				requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
			}
			// Nothing is opened without permission; the resume that follows a grant runs this
			// method again and opens the camera.
			return;
		}
		try {
			// Camera.open throws RuntimeException when the camera is busy or unavailable and
			// returns null when there is no back camera; both cases end with a null camera below.
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			mCamera = null;
		}
		if (mCamera == null) {
			ToastUtils.showSafeTost(UIUtils.getContext(), "无法打开相机");
			finish();
			return;
		}
		// Rotates only the on-screen preview for portrait; the bytes given to onPreviewFrame stay
		// in sensor orientation.
		mCamera.setDisplayOrientation(90);
		mCamera.setPreviewCallback(this);
		SurfaceHolder holder = mPreview.getHolder();
		if (mHasSurface) {
			startPreview(holder);
		} else {
			// If the surface does not exist yet, surfaceCreated starts the preview once it
			// appears.
			holder.addCallback(this);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty result, as when the request is interrupted, counts as a denial.
		if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			ToastUtils.showSafeTost(UIUtils.getContext(), "无法打开相机");
			finish();
		}
	}

	@Override
	protected void onPause() {
		if (mCamera != null) {
			// The frame callback is cleared before stopPreview and release, so no frame arrives
			// for a released camera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		if (!mHasSurface) {
			mPreview.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	private void startPreview(SurfaceHolder holder) {
		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A repeated creation while the flag is already set does nothing.
		if (!mHasSurface) {
			mHasSurface = true;
			if (mCamera != null) {
				startPreview(holder);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
	}

	/**
	 * 相机每一帧预览（NV21，前 宽×高 字节为亮度）都在这里尝试识别二维码
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The crop is the whole frame, from offset 0,0 at full width and height, and false means
		// no horizontal flip.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		String text;
		try {
			text = mReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			// 这一帧里没有可识别的二维码，继续等下一帧
			return;
		} finally {
			// Runs whether decoding succeeded or threw, so the reader starts clean on the next
			// frame.
			mReader.reset();
		}
		ShopPayInfo info;
		try {
			// Parse failures are caught, so a QR code holding text that is not a pay code just
			// lets scanning continue.
			info = GsonUtils.fromJson(text, ShopPayInfo.class);
		} catch (RuntimeException e) {
			info = null;
		}
		// 不是商户付款码的二维码不处理，继续扫描
		if (info == null || info.getShopid() == null || info.getMoney() == null) {
			return;
		}
		// Stops further frames, so a second match cannot start another ScanToPayActivity while
		// this one finishes.
		camera.setPreviewCallback(null);
		Intent intent = new Intent(this, ScanToPayActivity.class);
		intent.putExtra("code_info", info);
		startActivity(intent);
		finish();
	}
}
