/*
 * Shows a payment confirmation screen built from the ShopPayInfo passed in the launching intent
 * under "code_info". When the user submits, it posts a "payment" request carrying the stored
 * token, service id, amount and shop id. initView must run first, because it fills mShopPayInfo
 * and the views that onClick and requestService later read. A 200 response is parsed by getData
 * into a ScanPayInfo and handed to ScanToPayResultActivity under "params" before this screen
 * closes; 417 opens a confirm dialog and other codes show the server's message. Cancel asks for
 * confirmation before finishing.
 */
package net.mirerex.cheyouyou.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.domain.ScanPayInfo;
import net.mirerex.cheyouyou.domain.ShopPayInfo;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码支付页
 */
public class ScanToPayActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView mBack;
	private TextView mTitle;
	private TextView mShopName;
	private TextView mUUBCount;
	private TextView mSubmit;
	private TextView mCancel;
	private ShopPayInfo mShopPayInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
	}

	/**
	 * 提供支付服务
	 */
	private void requestService() {
		// 显示毛圈
		DialogUtils.showProcessDialog(this, "支付中...");

		// 创建请求体
		JSONObject json = JsonUtils.makeJson("token",
				(String) SPUtils.get(this, "token", ""), "project", mShopPayInfo.getServiceId(),
				"price", mShopPayInfo.getMoney(), "mch_id",
				mShopPayInfo.getShopid());

		// Both the success and failure callbacks dismiss the progress dialog first, so it is
		// closed whichever way the request ends.
		HttpHelper.sendPost("payment", json, new HttpHelper.SuccessCallBack() {

			@Override
			public void onSuccess(ResponseInfo<String> responseResult) {
				// 隐藏毛圈
				DialogUtils.dismissProcessDialog();

				// 解密
				JSONObject deEncryptJson = JsonUtils
						.deEncryptJson(responseResult.result);

				// 获取响应码
				int headStatusCode = JsonUtils
						.getHeadStatusCode(responseResult.result);

				// The status code comes from the raw result, while the data comes from the
				// decrypted JSON. Only 200 leads to parsing and navigation.
				if (200 == headStatusCode) {
					// 解析数据
					ScanPayInfo info = getData(deEncryptJson);

					// 跳转到结果显示Activity
					Intent intent = new Intent(ScanToPayActivity.this,
							ScanToPayResultActivity.class);

					intent.putExtra("params", info);
					ScanToPayActivity.this.startActivity(intent);

					// Finishing after starting the result page removes this screen from the back
					// stack, so going back does not return to a payment that has completed.
					ScanToPayActivity.this.finish();
				} else if (417 == headStatusCode) {
					DialogUtils.showConfrimDialog(ScanToPayActivity.this);
				} else {
					ToastUtils.showSafeTost(UIUtils.getContext(),
							JsonUtils.getMsg(responseResult.result));
				}
			}

		}, new HttpHelper.FailureCallBack() {

			@Override
			public void onFailure(HttpException e, String msg) {
				// 隐藏加载框
				DialogUtils.dismissProcessDialog();

				ToastUtils
						.showSafeTost(UIUtils.getContext(), "支付失败,请重试");
			}
		});
	}

	/**
	 * All seven getString calls run before any setter. If any field is missing from "body", the
	 * JSONException is caught, none of the setters has run, and an unfilled ScanPayInfo is
	 * returned instead of null.
	 */
	protected ScanPayInfo getData(JSONObject deEncryptJson) {
		ScanPayInfo info = new ScanPayInfo();
		try {
			// 获取body对象
			JSONObject jsonBody = deEncryptJson
					.getJSONObject("body");
			String order_sn = jsonBody.getString("order_sn");
			String pay_time = jsonBody.getString("pay_time");
			String payment = jsonBody.getString("payment");
			String price = jsonBody.getString("price");
			String project = jsonBody.getString("project");
			String merchant = jsonBody.getString("merchant");
			// The "uub" value is stored by the result page as the user's balance.
			String leftUub = jsonBody.getString("uub");

			info.setOrder_sn(order_sn);
			info.setPay_time(pay_time);
			info.setPayment(payment);
			info.setPrice(price);
			info.setProject(project);
			info.setMerchant(merchant);
			info.setUub(leftUub);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;

	}

	private void initView() {
		setContentView(R.layout.activity_scan_to_pay);

		mBack = (ImageView) findViewById(R.id.title_left_btn);
		mBack.setImageResource(R.drawable.black_back_arrow_selector);
		mTitle = (TextView) findViewById(R.id.title_text);
		mTitle.setTextColor(Color.BLACK);
		mTitle.setText("扫码支付");

		mShopPayInfo = (ShopPayInfo) getIntent()
				.getSerializableExtra("code_info");
		mShopName = (TextView) findViewById(R.id.tv_shop_name);
		mUUBCount = (TextView) findViewById(R.id.u_count);
		mCancel = (TextView) findViewById(R.id.cancel);
		mSubmit = (TextView) findViewById(R.id.submit);

		mCancel.setOnClickListener(this);
		mSubmit.setOnClickListener(this);

		mShopName.setText(mShopPayInfo.getShopName());
		// The amount shown here is the same text that onClick parses to check the payment before
		// sending it.
		mUUBCount.setText(mShopPayInfo.getMoney());

		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			// The check uses the displayed amount: "0" or "-5" shows the toast, while "12.5" sends
			// the request. Text that is not a number makes parseDouble throw
			// NumberFormatException.
			if (Double.parseDouble(mUUBCount.getText().toString()) > 0) {
				// 提供付费服务
				requestService();
			} else {
				ToastUtils.showSafeTost(this,
						"U币数量不合法");
			}
			break;
		case R.id.cancel:
			// 提示用户确认
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The dialog uses a custom view for its message. The negative button only dismisses
			// the dialog, while the positive button also finishes the activity without any network
			// call.
			View view = View.inflate(this, R.layout.dialog_remind, null);
			TextView textView = (TextView) view
					.findViewById(R.id.remind_content);
			textView.setText("确定取消支付？");
			// 设置取消按钮
			builder.setNegativeButton("我点错了",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// 隐藏对话框
							dialog.dismiss();
						}
					});
			// 设置确定按钮,
			builder.setPositiveButton("确定取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// 隐藏对话框
							dialog.dismiss();

							// 关闭当前页面
							ScanToPayActivity.this.finish();

						}
					});
			builder.setView(view);
			builder.show();
			break;

		default:
			break;
		}
	}

}
