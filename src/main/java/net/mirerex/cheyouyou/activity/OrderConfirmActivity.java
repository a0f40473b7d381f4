/*
 * Shows an order being confirmed, with up to two variants of one product, their quantities, the
 * total and a delivery address, then submits it and takes payment through Alipay or UnionPay.
 * initData reads the intent extras and, for delivery orders, loads the user's addresses. onClick
 * sends address changes to ManagementAdressActivity and the payment choice to a dialog; choosing
 * Alipay first fetches the Alipay credentials into mZhifuInfo. Submitting calls getOrderNum, which
 * stores the order number and bank tn, then starts Alipay on a worker thread or posts a UnionPay
 * start through mHandler. Results return through mHandler or onActivityResult, and a success
 * reports payment, refreshes the cached user data and opens the status page.
 */
package net.mirerex.cheyouyou.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.alipay.PayResult;
import net.mirerex.cheyouyou.domain.AddressInfo;
import net.mirerex.cheyouyou.domain.BrandGoodsModel;
import net.mirerex.cheyouyou.domain.ZhifubaoInfo;
import net.mirerex.cheyouyou.utils.ALiPayUtils;
import net.mirerex.cheyouyou.utils.BitmapHelper;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.FormatUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields link the asynchronous steps: mExpressType, info, mOrderNumber, mBankTn and mZhifuInfo are
 * written by one callback and read by a later one.
 */
public class OrderConfirmActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView mBack;
	private TextView mTitle;
	private TextView mPayWays;
	private RelativeLayout mPayWay;
	private RelativeLayout mChooseAdress;
	private RelativeLayout mChangeAddress;
	private TextView mUserName;
	private TextView mPhoneNumber;
	private TextView mAddressInfo;
	private TextView mTotalPriceCount;
	private ImageView mFirstGoodsImg;
	private TextView mFirstGoodsName;
	private TextView mFirstGoodsCount;
	private TextView mFirstPrice;
	private TextView mSecondPrice;
	private TextView mSecondGoodsCount;
	private ImageView mSecondGoodsImg;
	private TextView mSecondGoodsName;
	private TextView mSecondUuCount;
	private View mFirstGoods;
	private View mSecondGoods;
	private TextView mSubmit;
	/**
	 * Reused for both address-screen launches; only the latest intent is kept.
	 */
	private Intent mIntent;
	private BrandGoodsModel.BrandGoodsInfo mGoodsinfo;
	private TextView mFirstUuCount;
	private TextView mAliPay;
	private TextView mYinLianPay;
	private LinearLayout mYilPay;
	private LinearLayout mZFBPay;
	private AlertDialog alertDialog;
	private ZhifubaoInfo mZhifuInfo;
	private String mToken;
	private String mOrderNumber;
	/**
	 * Passed unchanged as the mode argument when the UnionPay plugin is started.
	 */
	private final String mMode = "00";
	/**
	 * "2" when the radio_id extra is "2", otherwise "1"; sent as the order's "type" and checked by
	 * onResume.
	 */
	private String mExpressType;
	/**
	 * Bank transaction number returned with the order; it starts the UnionPay plugin and is echoed
	 * to "payTure" by shakeHands.
	 */
	private String mBankTn;
	private ArrayList<AddressInfo> mAddressList;
	/**
	 * The address the order will use: the server default at start, or the one returned by the
	 * address screen; its id is sent as "addressId".
	 */
	private AddressInfo info;

	/**
	 * Values for Message.what that mHandler switches on.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	private static final int YIN_LIAN_PAY = 3;

	/**
	 * Sum of both row quantities, sent as "total"; for example, counts 2 and 3 give 5.
	 */
	int mGoodsTotalNum;
	private static int position = -1;

	/**
	 * Any request code other than these two is treated as a UnionPay result in onActivityResult.
	 */
	private static final int CHOOSE_ADDRESS_REQUEST_CODE = 1;
	private static final int EDIT_ADDRESS_REQUEST_CODE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	/**
	 * 初始化主页面的视图
	 */
	private void initView() {
		setContentView(R.layout.activity_order_confirm);
		mBack = (ImageView) findViewById(R.id.title_left_btn);
		mTitle = (TextView) findViewById(R.id.title_text);
		mPayWays = (TextView) findViewById(R.id.pay_way);
		mPayWay = (RelativeLayout) findViewById(R.id.rl_choose_pay_way);
		mChooseAdress = (RelativeLayout) findViewById(R.id.choose_adress);
		mChangeAddress = (RelativeLayout) findViewById(R.id.rl_address_info);
		mUserName = (TextView) findViewById(R.id.user_name_info);
		mPhoneNumber = (TextView) findViewById(R.id.text_phone_number);
		mAddressInfo = (TextView) findViewById(R.id.text_address_detail);
		mTotalPriceCount = (TextView) findViewById(R.id.price_count);
		// Both goods rows reuse the same child ids, so each lookup is scoped to its row's parent
		// view first.
		mFirstGoodsImg = (ImageView) findViewById(R.id.first_goods)
				.findViewById(R.id.icon_oil);
		mFirstGoodsName = (TextView) findViewById(R.id.first_goods)
				.findViewById(R.id.oil_type);
		mFirstPrice = (TextView) findViewById(R.id.first_goods)
				.findViewById(R.id.sigle_price);
		mFirstGoodsCount = (TextView) findViewById(R.id.first_goods)
				.findViewById(R.id.goods_count);
		mFirstUuCount = (TextView) findViewById(R.id.first_goods).findViewById(
				R.id.uu_count);
		mSecondGoodsImg = (ImageView) findViewById(R.id.second_goods)
				.findViewById(R.id.icon_oil);
		mSecondGoodsName = (TextView) findViewById(R.id.second_goods)
				.findViewById(R.id.oil_type);
		mSecondPrice = (TextView) findViewById(R.id.second_goods).findViewById(
				R.id.sigle_price);
		mSecondGoodsCount = (TextView) findViewById(R.id.second_goods)
				.findViewById(R.id.goods_count);
		mSecondUuCount = (TextView) findViewById(R.id.second_goods)
				.findViewById(R.id.uu_count);
		mSubmit = (TextView) findViewById(R.id.submit_btn);
		mFirstGoods = findViewById(R.id.first_goods);
		mSecondGoods = findViewById(R.id.second_goods);

		mTitle.setText("订单确认");
		mTitle.setTextColor(Color.BLACK);
		mBack.setImageResource(R.drawable.black_back_arrow_selector);
		mPayWays.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		mPayWay.setOnClickListener(this);
		mChooseAdress.setOnClickListener(this);
		mChangeAddress.setOnClickListener(this);
		mSubmit.setOnClickListener(this);
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Expects the extras "goods_info", "firs_good_count", "second_good_count" and
	 * "total_price_count"; the counts go through Integer.parseInt, so a missing or non-numeric
	 * count throws here.
	 */
	private void initData() {
		mGoodsinfo = (BrandGoodsModel.BrandGoodsInfo) getIntent()
				.getSerializableExtra("goods_info");
		BitmapHelper.getBitmapUtils().display(mFirstGoodsImg,
				mGoodsinfo.G_PHOTO);

		// A row is hidden only when its count is exactly "0", and only then is list.get(0)
		// skipped; any other count requires that entry to exist.
		if ("0".equals(getIntent().getStringExtra("firs_good_count"))) {
			mFirstGoods.setVisibility(View.GONE);
		} else {
			mFirstGoods.setVisibility(View.VISIBLE);
			mFirstGoodsName.setText(mGoodsinfo.G_NAME + "/"
					+ mGoodsinfo.list.get(0).getG_SPEC() + "L");
			mFirstUuCount.setText(mGoodsinfo.list.get(0).getG_UUB());
			mFirstPrice.setText("￥" + mGoodsinfo.list.get(0).getG_PRICE());
			mFirstGoodsCount.setText("x "
					+ getIntent().getStringExtra("firs_good_count"));
			mGoodsTotalNum = Integer.parseInt(getIntent().getStringExtra(
					"firs_good_count"));
			// Writes the quantity into the goods model, which is later passed to
			// JsonUtils.makeOrder and forwarded to the status page.
			mGoodsinfo.list.get(0).setGoodNumber(
					getIntent().getStringExtra("firs_good_count"));
		}
		if ("0".equals(getIntent().getStringExtra("second_good_count"))) {
			mSecondGoods.setVisibility(View.GONE);
		} else {
			mSecondGoods.setVisibility(View.VISIBLE);
			// The second row shows the same product photo as the first; only spec, price and count
			// come from list entry 1.
			BitmapHelper.getBitmapUtils().display(mSecondGoodsImg,
					mGoodsinfo.G_PHOTO);
			mSecondGoodsName.setText(mGoodsinfo.G_NAME + "/"
					+ mGoodsinfo.list.get(1).getG_SPEC() + "L");
			mSecondPrice.setText("￥" + mGoodsinfo.list.get(1).getG_PRICE());
			mSecondUuCount.setText(mGoodsinfo.list.get(1).getG_UUB());
			mSecondGoodsCount.setText("x "
					+ getIntent().getStringExtra("second_good_count"));
			mGoodsinfo.list.get(1).setGoodNumber(
					getIntent().getStringExtra("second_good_count"));
			// Adds to whatever the first row stored; if the first row was hidden, the sum starts
			// from the field's default of 0.
			mGoodsTotalNum += Integer.parseInt(getIntent().getStringExtra(
					"second_good_count"));
		}

		// The formatted text in this label is what is later sent as "price" and given to Alipay as
		// the amount.
		mTotalPriceCount.setText(FormatUtils.doubleFormat(Double
				.parseDouble(getIntent().getStringExtra("total_price_count"))));

		// With radio_id "2" both address rows stay hidden and no address request is made, and
		// checkDataValid then does not ask for an address.
		if ("2".equals(getIntent().getStringExtra("radio_id"))) {
			mChooseAdress.setVisibility(View.GONE);
			mChangeAddress.setVisibility(View.GONE);
			mExpressType = "2";
		} else {
			mExpressType = "1";
			getAddressInfo();
		}
	}

	/**
	 *     获取服务器上地址的信息
	 */
	private void getAddressInfo() {

		// Lists the user's addresses with the stored token and the action "list".
		JSONObject requestJsonBody = JsonUtils.makeJson("token", (String) SPUtils.get(
				this, "token", ""), "actions", "list");
		// 发送Post请求
		HttpHelper.sendPost("myAddress", requestJsonBody,
				new HttpHelper.SuccessCallBack() {
					@Override
					public void onSuccess(ResponseInfo<String> responseResult) {
						try {
							int statusCode = JsonUtils
									.getHeadStatusCode(responseResult.result);
							if (200 == statusCode) {

								mAddressList = parseJson(responseResult.result);

								if (mAddressList != null
										&& mAddressList.size() >= 0) {
									// Null when no entry is flagged default, in which case the
									// "choose address" row is shown instead.
									info = getDefaultAddress();
									if (info != null) {
										mChooseAdress.setVisibility(View.GONE);
										mChangeAddress
												.setVisibility(View.VISIBLE);
										mUserName.setText(info.getUsername());
										mPhoneNumber.setText(info
												.getPhonenumber());
										mAddressInfo.setText(info
												.getAdressdetail());
									} else {
										mChooseAdress.setVisibility(View.VISIBLE);
										mChangeAddress
												.setVisibility(View.GONE);
									}

								} else {
									mChooseAdress.setVisibility(View.VISIBLE);
									mChangeAddress.setVisibility(View.GONE);

								}

							} else if (417 == statusCode) {
								DialogUtils.dismissProcessDialog();
								DialogUtils.showConfrimDialog(OrderConfirmActivity.this);
							} else {
								ToastUtils.showSafeTost(UIUtils.getContext(),
										JsonUtils.getMsg(responseResult.result));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new HttpHelper.FailureCallBack() {
					@Override
					public void onFailure(HttpException e, String msg) {
						ToastUtils.showSafeTost(UIUtils.getContext(),
								UIUtils.getResource().getString(
										R.string.net_problem));
					}
				});
	}

	/**
	 * Scans the whole list without breaking, so if several entries are flagged default the last
	 * one wins; an empty list returns null. mAddressList must already be set.
	 */
	protected AddressInfo getDefaultAddress() {
		AddressInfo address = null;
		for (AddressInfo info : mAddressList) {
			if (info.isdefault()) {
				address = info;
			}
		}
		return address;
	}

	/**
	 * 解析json数据
	 */
	protected ArrayList<AddressInfo> parseJson(String result) {
		ArrayList<AddressInfo> list = new ArrayList<>();
		JSONObject object = JsonUtils.deEncryptJson(result);
		try {
			JSONArray addressArray = object.getJSONObject("body").getJSONArray(
					"info");
			for (int i = 0; i < addressArray.length(); i++) {
				JSONObject infoJson = addressArray.getJSONObject(i);
				AddressInfo info = new AddressInfo();
				info.setPhonenumber(infoJson.getString("PHONE"));
				info.setId(infoJson.getString("ID"));
				info.setdefualt(infoJson.getString("IS_DEFAULT"));
				info.setUserId(infoJson.getString("USER_ID"));
				info.setUsername(infoJson.getString("CONSIGNEE"));
				info.setAdressdetail(infoJson.getString("ADDRESS"));
				if (info.isdefault()) {
					list.add(0, info);
				} else {
					list.add(info);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_btn:
			// An empty message means valid; with Alipay chosen the order is sent with paytype "".
			if (TextUtils.isEmpty(checkDataValid())) {
				getOrderNum(getPayMethod());
			} else {
				ToastUtils.showSafeTost(UIUtils.getContext(), checkDataValid());
			}
			break;
		case R.id.choose_adress:
			mIntent = new Intent(this, ManagementAdressActivity.class);
			startActivityForResult(mIntent, CHOOSE_ADDRESS_REQUEST_CODE);
			break;
		case R.id.rl_address_info:
			mIntent = new Intent(this, ManagementAdressActivity.class);
			if (info != null) {
				mIntent.putExtra("address_id", info.getId());
			}
			startActivityForResult(mIntent, EDIT_ADDRESS_REQUEST_CODE);
			break;
		case R.id.rl_choose_pay_way:
			showSelectDialog();
			break;
		// The label is only set once the server returns the Alipay credentials, so it stays empty
		// until then and submitting is refused.
		case R.id.ll_zhifubao_pay:
			alertDialog.dismiss();
			getZhifuInfo("1");
			break;
		// UnionPay needs no prior request; setting the label alone is enough for getPayMethod to
		// return "1".
		case R.id.ll_yinlian_pay:
			mPayWays.setText(mYinLianPay.getText().toString().trim());
			alertDialog.dismiss();
			break;
		}
	}

	/**
	 * Returns "1" only when the label equals "银联卡" exactly; any other text, such as the Alipay
	 * label, yields "", which getOrderNum routes to Alipay.
	 */
	private String getPayMethod() {
		return "银联卡".equals(mPayWays.getText().toString()) ? "1" : "";
	}

	/**
	 * Returns the first problem as a toast message, or "" when the order can be sent; an address
	 * counts as present only when the filled address row is visible.
	 */
	private String checkDataValid() {
		if ("2".equals(getIntent().getStringExtra("radio_id"))
				|| mChangeAddress.getVisibility() == View.VISIBLE) {
		} else {
			return "请填写地址";
		}
		if (TextUtils.isEmpty(mPayWays.getText().toString())) {
			return "请选择支付方式";
		}
		return "";
	}

	private void getOrderNum(final String payType) {
		// The dialog is closed in both callbacks.
		DialogUtils.showProcessDialog(this, "提交中...");
		JSONObject requestJsonBody = JsonUtils.makeJson("token", (String) SPUtils.get(
				UIUtils.getContext(), "token", ""), "goodslist",
				JsonUtils.makeOrder(mGoodsinfo), "type", mExpressType, "price",
				mTotalPriceCount.getText().toString(), "total", mGoodsTotalNum
						+ "", "addressId", info != null ? info.getId() : "",
				"paytype", payType);
		// 发送Post请求
		HttpHelper
				.sendPost("goodsOrder", requestJsonBody,
						new HttpHelper.SuccessCallBack() {
							@Override
							public void onSuccess(
									ResponseInfo<String> responseResult) {
								DialogUtils.dismissProcessDialog();
								try {
									int headStatusCode = JsonUtils
											.getHeadStatusCode(responseResult.result);
									if (200 == headStatusCode) {
										// Both values are read from body of the decrypted
										// response, which is decrypted once for each value.
										mOrderNumber = JsonUtils
												.deEncryptJson(
														responseResult.result)
												.getJSONObject("body")
												.getString("order_sn");
										mBankTn = JsonUtils
												.deEncryptJson(
														responseResult.result)
												.getJSONObject("body")
												.getString("banktn");
										// Every pay type except "1" signs with the private key
										// that getZhifuInfo stored in mZhifuInfo.
										if (!"1".equals(payType)) {
											jumpToAliPay(mOrderNumber, mZhifuInfo.getPrivateKey());
										} else {
											// The UnionPay start is posted to mHandler rather than
											// called directly; the handler passes the tn and mMode
											// to the plugin.
											Message msg = mHandler
													.obtainMessage();
											msg.obj = mBankTn;
											msg.what = YIN_LIAN_PAY;
											mHandler.sendMessage(msg);
											DialogUtils.dismissProcessDialog();
										}
									} else if (417 == headStatusCode) {
										DialogUtils.showConfrimDialog(OrderConfirmActivity.this);
									} else {
										ToastUtils.showSafeTost(
												UIUtils.getContext(),
												JsonUtils
														.getMsg(responseResult.result));
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, new HttpHelper.FailureCallBack() {
							@Override
							public void onFailure(HttpException e, String msg) {
								DialogUtils.dismissProcessDialog();
								ToastUtils.showSafeTost(
										UIUtils.getContext(),
										UIUtils.getResource().getString(
												R.string.net_problem));
							}
						});
	}

	/**
	 * Only pay method "1" is handled on success: the label is set, then mZhifuInfo is rebuilt from
	 * body.info's partner, seller, privateKey and callBackUrl.
	 */
	private void getZhifuInfo(final String payMethod) {
		mToken = (String) SPUtils.get(UIUtils.getContext(), "token", "");
		JSONObject payMethodJson = JsonUtils.makeJson("token", mToken,
				"paymode", payMethod);
		HttpHelper.sendPost("payAction", payMethodJson,
				new HttpHelper.SuccessCallBack() {
					@Override
					public void onSuccess(ResponseInfo<String> responseResult) {
						String result = responseResult.result;
						if (JsonUtils.getHeadStatusCode(result) == 200) {
							JSONObject deEncryptJson = JsonUtils
									.deEncryptJson(result);
							if ("1".equals(payMethod)) {
								mPayWays.setText(mAliPay.getText().toString()
										.trim());
								mZhifuInfo = new ZhifubaoInfo();
								try {
									JSONObject info = deEncryptJson.getJSONObject("body").getJSONObject("info");
									String partner = info.getString("partner");
									mZhifuInfo.setPartner(partner);
									String seller = info.getString("seller");
									mZhifuInfo.setSeller(seller);
									String privateKey = info.getString("privateKey");
									mZhifuInfo.setPrivateKey(privateKey);
									String callBackUrl = info.getString("callBackUrl");
									mZhifuInfo.setCallBackUrl(callBackUrl);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} else {
							ToastUtils.showSafeTost(OrderConfirmActivity.this, JsonUtils.getMsg(result));
						}
					}
				}, new HttpHelper.FailureCallBack() {
					@Override
					public void onFailure(HttpException e, String msg) {
						ToastUtils.showSafeTost(UIUtils.getContext(),
								UIUtils.getResource().getString(
										R.string.net_problem));
					}
				});

	}

	/**
	 * Builds a new dialog on every call and replaces alertDialog and the option views, so onClick
	 * always dismisses the latest dialog; both options route back to this activity's onClick.
	 */
	private void showSelectDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View v = View.inflate(this, R.layout.dialog_select_pay_method, null);
		mAliPay = (TextView) v.findViewById(R.id.btn_alipay);
		mYinLianPay = (TextView) v.findViewById(R.id.btn_yinlian_pay);
		mYilPay = (LinearLayout) v.findViewById(R.id.ll_yinlian_pay);
		mZFBPay = (LinearLayout) v.findViewById(R.id.ll_zhifubao_pay);
		mZFBPay.setOnClickListener(this);
		mYilPay.setOnClickListener(this);
		builder.setView(v);
		alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Reports a finished payment to "payTure" with the order number, bank tn, price text and pay
	 * type; both callbacks ignore the outcome. It is called with "1" after Alipay and "2" after
	 * UnionPay.
	 */
	protected void shakeHands(final String payType) {
		JSONObject requestJsonBody = JsonUtils.makeJson("token", SPUtils.get(
				this, "token", ""), "orderid", mOrderNumber, "banktn",
				mBankTn, "price", mTotalPriceCount.getText().toString(),
				"paytype", payType);
		HttpHelper.sendPost("payTure", requestJsonBody,
				new HttpHelper.SuccessCallBack() {
					@Override
					public void onSuccess(ResponseInfo<String> responseResult) {

					}
				}, new HttpHelper.FailureCallBack() {
					@Override
					public void onFailure(HttpException e, String msg) {

					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result intent, for example from the back key, changes nothing.
		if (data != null) {
			if (requestCode == EDIT_ADDRESS_REQUEST_CODE
					|| requestCode == CHOOSE_ADDRESS_REQUEST_CODE) {
				// Only info is replaced here; the labels are refreshed by onResume from the saved
				// address keys, not from this object.
				info = (AddressInfo) data.getSerializableExtra("address_info");

			} else {
				String msg = "";
				// The UnionPay result is read from "pay_result" and compared ignoring case with
				// "success", "fail" and "cancel".
				String payResultCode = data.getExtras().getString("pay_result");
				if (payResultCode.equalsIgnoreCase("success")) {
					shakeHands("2");
					msg = "支付成功";
					refershUserData();
				} else if (payResultCode.equalsIgnoreCase("fail")) {
					msg = "支付失败";
				} else if (payResultCode.equalsIgnoreCase("cancel")) {
					msg = "用户取消了支付";
				}
				// Any other result code leaves msg empty, so an error dialog with no message is
				// shown.
				if ("支付成功".equals(msg)) {
					jumpToSucessPage();
				} else {
					showErrorResultDialog(msg);
				}
			}
		}
	}

	/**
	 * Passes on the order number, goods model and the original extras so the status page can show
	 * the same order, marks "first_share" in preferences, and closes this screen.
	 */
	private void jumpToSucessPage() {
		Intent intent = new Intent(OrderConfirmActivity.this,
				OrderlPayStatusActivity.class);
		intent.putExtra("order_number", mOrderNumber);
		intent.putExtra("goods_info", mGoodsinfo);
		intent.putExtra("total_price_count", getIntent()
				.getStringExtra("total_price_count"));
		intent.putExtra("firs_good_count",
				getIntent().getStringExtra("firs_good_count"));
		intent.putExtra("second_good_count",
				getIntent().getStringExtra("second_good_count"));
		SPUtils.put(UIUtils.getContext(), "first_share", true);
		startActivity(intent);
		finish();
	}

	private void showErrorResultDialog(final String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("支付结果通知");
		builder.setMessage(msg);
		builder.setInverseBackgroundForced(true);
		builder.setNegativeButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (msg.equals("支付成功")) {
							finish();
						}
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * The Alipay body text is built from the first row's name label, and the amount from the total
	 * label's text.
	 */
	private void jumpToAliPay(String orderNum, String rsa) {
		String orderInfo = ALiPayUtils.getOrderInfo("购买机油",
				"机油-" + mFirstGoodsName.getText().toString(), mTotalPriceCount
						.getText().toString(), orderNum, mZhifuInfo);
		String sign = ALiPayUtils.sign(orderInfo, rsa);
		try {
			// If encoding fails the signature is appended unencoded.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Produces orderInfo&sign="<encoded sign>"& followed by the sign type from ALiPayUtils.
		final String payInfo = orderInfo + "&sign=" + "\"" + sign + "\"" + "&"
				+ ALiPayUtils.getSignType();
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// PayTask.pay blocks until Alipay finishes, so it runs on its own thread and hands
				// its result string back through mHandler.
				PayTask alipay = new PayTask(OrderConfirmActivity.this);
				String result = alipay.pay(payInfo);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Created while the activity is constructed, so handleMessage runs on the main thread and can
	 * touch views and start activities.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// Only status "9000" takes the success path; every other status shows the failure
				// dialog.
				if (TextUtils.equals(resultStatus, "9000")) {
					shakeHands("1");
					jumpToSucessPage();
					finish();
					refershUserData();
				} else {
					showErrorResultDialog("支付失败");
				}
				break;
			}
			case YIN_LIAN_PAY:
				String tn = (String) msg.obj;
				doStartUnionPayPlugin(this, tn, mMode);
				break;
			default:
				break;
			}
		};
	};

	protected void doStartUnionPayPlugin(Handler handler, String tn, String mode) {
		// Starts the UnionPay plugin with the bank tn; its result comes back through the
		// non-address branch of onActivityResult.
		UPPayAssistEx.startPayByJAR(this, PayActivity.class, null, null, tn,
				mode);
	}

	/**
	 * Reloads the user's profile after a payment; failures and non-200 replies are ignored,
	 * leaving the cached values unchanged.
	 */
	protected void refershUserData() {
		final String token = (String) SPUtils.get(UIUtils.getContext(),
				"token", "");
		JSONObject requestJsonBody = JsonUtils.makeJson("token", token);
		// 发送Post请求
		HttpHelper.sendPost("myInfo", requestJsonBody,
				new HttpHelper.SuccessCallBack() {
					@Override
					public void onSuccess(ResponseInfo<String> responseResult) {
						if (JsonUtils.getHeadStatusCode(responseResult.result) == 200) {
							saveUserInfoToLocal(responseResult.result);
						}
					}
				}, new HttpHelper.FailureCallBack() {
					@Override
					public void onFailure(HttpException e, String msg) {
					}
				});
	}

	/**
	 * Copies body.userinfo into preferences one key at a time; a missing key throws, and the keys
	 * already written are kept.
	 */
	protected void saveUserInfoToLocal(String infoJson) {
		JSONObject object = JsonUtils.deEncryptJson(infoJson);
		try {
			JSONObject userInfoJsonObj = object.getJSONObject("body")
					.getJSONObject("userinfo");

			SPUtils.put(UIUtils.getContext(), "car_num",
					userInfoJsonObj.getString("car_num"));
			SPUtils.put(UIUtils.getContext(), "name",
					userInfoJsonObj.getString("name"));
			SPUtils.put(UIUtils.getContext(), "uub",
					userInfoJsonObj.getString("uub"));
			SPUtils.put(UIUtils.getContext(), "car_model",
					userInfoJsonObj.getString("car_model"));

			// "F" is stored as "女" and "N" as "未设置"; every other value, including an empty one,
			// becomes "男".
			if ("F".equals(userInfoJsonObj.getString("gender"))) {
				SPUtils.put(UIUtils.getContext(), "gender", "女");
			} else if ("N".equals(userInfoJsonObj.getString("gender"))) {
				SPUtils.put(UIUtils.getContext(), "gender", "未设置");
			} else {
				SPUtils.put(UIUtils.getContext(), "gender", "男");
			}

			SPUtils.put(UIUtils.getContext(), "buy_car_date",
					userInfoJsonObj.getString("buy_car_date"));
			SPUtils.put(UIUtils.getContext(), "invit_code",
					userInfoJsonObj.getString("invit_code"));
			// The server's "photo" field is stored under "head_url".
			SPUtils.put(UIUtils.getContext(), "head_url",
					userInfoJsonObj.getString("photo"));
			SPUtils.put(UIUtils.getContext(), "mobile",
					userInfoJsonObj.getString("mobile"));
			SPUtils.put(UIUtils.getContext(), "money",
					userInfoJsonObj.getString("money"));
			SPUtils.put(UIUtils.getContext(), "coupans",
					userInfoJsonObj.getString("coupans"));
			SPUtils.put(UIUtils.getContext(), "save_money",
					userInfoJsonObj.getString("save_money"));
			SPUtils.put(UIUtils.getContext(), "car_brand",
					userInfoJsonObj.getString("car_brand"));
			SPUtils.put(UIUtils.getContext(), "car_pailiang",
					userInfoJsonObj.getString("car_pailiang"));
			SPUtils.put(UIUtils.getContext(), "num_id",
					userInfoJsonObj.getString("num_id"));
			SPUtils.put(UIUtils.getContext(), "num",
					userInfoJsonObj.getString("num"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A pickup order shows no address (initData hid both address rows).
		if ("2".equals(mExpressType)) {
			return;
		}

		// Runs after onCreate and after returning from the address screen; the reply to
		// getAddressInfo can arrive after this and overwrite these labels with the server default.
		String userName = (String) SPUtils.get(UIUtils.getContext(),
				"addressName", "");
		String phoneNumber = (String) SPUtils.get(UIUtils.getContext(),
				"addressPhone", "");
		String addressDetail = (String) SPUtils.get(UIUtils.getContext(),
				"addressDetail", "");
		// An empty saved name shows the "choose address" row, and checkDataValid then asks for an
		// address before submitting.
		if (!TextUtils.isEmpty(userName)) {
			mUserName.setText(userName);
			mPhoneNumber.setText(phoneNumber);
			mAddressInfo.setText(addressDetail);

			mChooseAdress.setVisibility(View.GONE);
			mChangeAddress.setVisibility(View.VISIBLE);
		} else {
			mUserName.setText("");
			mPhoneNumber.setText("");
			mAddressInfo.setText("");
			mChooseAdress.setVisibility(View.VISIBLE);
			mChangeAddress.setVisibility(View.GONE);
		}
	}
}
