/*
 * Lists the user's delivery addresses, fetched from "myAddress" with the "list" action, in a
 * SwipeListView. The address whose id came in as "address_id" is marked checked. The title's right
 * text opens AddAdressActivity to add an address, and an item click opens it to edit that entry.
 * Returned results are applied in onActivityResult to the same mAddressList the adapter holds,
 * followed by notifyDataSetChanged. Both parsing and result handling put a default address at
 * index 0. A failed request shows a retry panel that reruns initView.
 */
package net.mirerex.cheyouyou.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.adapter.DeliveryAdressListViewAdapter;
import net.mirerex.cheyouyou.domain.AddressInfo;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;
import net.mirerex.cheyouyou.view.SwipeListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagementAdressActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageView mBack;
	private TextView mTitle;
	private SwipeListView mListView;
	private ProgressBar mProgressBar;
	private LinearLayout mRequestInfo;
	private LinearLayout mNoRecord;
	private ImageView mImage;
	private TextView mAddAdress;
	private Intent mIntent;
	/**
	 * These values serve as both the request code and the "flag" extra. onActivityResult switches
	 * on the flag read back from the returned intent, not on requestCode.
	 */
	public static final int FLAG_ADD = 0;
	public static final int FLAG_EDIT = 1;
	private DeliveryAdressListViewAdapter deliveryAdressAdapter;
	/**
	 * The same list object is handed to the adapter, so in-place edits show after
	 * notifyDataSetChanged.
	 */
	private ArrayList<AddressInfo> mAddressList;
	private ImageButton mRetry;
	/**
	 * When this is null, setCheckAddress leaves every item's checked state as parsed.
	 */
	private String mAddressId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		setContentView(R.layout.activity_select_address);
		mListView = (SwipeListView) findViewById(R.id.address_list);
		mBack = (ImageView) findViewById(R.id.title_left_btn);
		mTitle = (TextView) findViewById(R.id.title_text);
		mAddAdress = (TextView) findViewById(R.id.title_right_text);
		mImage = (ImageView) findViewById(R.id.title_right_btn);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		mRequestInfo = (LinearLayout) findViewById(R.id.request_info);
		mNoRecord = (LinearLayout) findViewById(R.id.no_record);
		mRetry = (ImageButton) findViewById(R.id.retry);
		mTitle.setText("管理收货地址");
		mAddAdress.setText("添加");
		mTitle.setTextColor(Color.BLACK);
		mAddAdress.setVisibility(View.VISIBLE);
		mImage.setVisibility(View.GONE);
		mAddAdress.setTextColor(Color.BLACK);
		mBack.setImageResource(R.drawable.black_back_arrow_selector);
		mAddAdress.setOnClickListener(this);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 获取选择的地址ID
		mAddressId = getIntent().getStringExtra("address_id");
		// The request is asynchronous, so the list and its views are filled later in the callback.
		getAddressInfo();
		// 设置ListView的item点击监听
		mListView.setOnItemClickListener(this);
	}

	/**
	 * 从网络中请求收货地址list，展示到ListView中
	 */
	private void getAddressInfo() {
		JSONObject requestJsonBody = JsonUtils.makeJson("token",
				(String) SPUtils.get(this, "token", ""), "actions",
				"list");
		HttpHelper.sendPost("myAddress", requestJsonBody,
				new HttpHelper.SuccessCallBack() {
					@Override
					public void onSuccess(ResponseInfo<String> responseResult) {
						try {
							// The progress bar is hidden before the status check, so every success
							// path removes it.
							mProgressBar.setVisibility(View.GONE);
							int statusCode = JsonUtils
									.getHeadStatusCode(responseResult.result);
							if (200 == statusCode) {
								mAddressList = parseJson(responseResult.result);
								// parseJson returns an empty list rather than null when parsing
								// fails, so a bad body also leads to the no-record view.
								if (mAddressList == null
										|| mAddressList.size() <= 0) {
									showNoRecord();
								} else {
									mListView.setVisibility(View.VISIBLE);
									// 设置选中地址
									setCheckAddress(mAddressList);
									deliveryAdressAdapter = new DeliveryAdressListViewAdapter(
											ManagementAdressActivity.this,
											mAddressList);
									mListView.setAdapter(deliveryAdressAdapter);
									showRecord();
								}
							} else if (417 == statusCode) {
								DialogUtils.showConfrimDialog(ManagementAdressActivity.this);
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
					public void onFailure(HttpException error, String msg) {
						mProgressBar.setVisibility(View.GONE);
						mRequestInfo.setVisibility(View.VISIBLE);
						mRetry.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// 重新请求服务器
								initView();
							}
						});
					}
				});
	}

	/** 显示无记录界面 */
	public void showNoRecord() {
		mNoRecord.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
	}

	/** 显示加载成功的界面 */
	public void showRecord() {
		mNoRecord.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
	}

	/** 设置当前选中的地址 */
	protected void setCheckAddress(List<AddressInfo> addressList) {
		if (mAddressId != null) {
			// Every item's state is set, and only the item whose id equals mAddressId ends up
			// checked.
			for (AddressInfo addressInfo : addressList) {
				if (mAddressId.equals(addressInfo.getId())) {
					addressInfo.setChecked(true);
				} else {
					addressInfo.setChecked(false);
				}
			}
		}
	}

	protected ArrayList<AddressInfo> parseJson(String result) {
		ArrayList<AddressInfo> list = new ArrayList<AddressInfo>();
		// A JSONException on any entry ends the loop, and the entries parsed before it are still
		// returned.
		JSONObject object = JsonUtils.deEncryptJson(result);
		try {
			JSONObject body = object.getJSONObject("body");
			JSONArray addressArray = body.getJSONArray("info");
			for (int i = 0; i < addressArray.length(); i++) {
				JSONObject infoJson = addressArray.getJSONObject(i);
				AddressInfo addressInfo = new AddressInfo();
				addressInfo.setPhonenumber(infoJson.getString("PHONE"));
				addressInfo.setId(infoJson.getString("ID"));
				addressInfo.setdefualt(infoJson.getString("IS_DEFAULT"));
				addressInfo.setUserId(infoJson.getString("USER_ID"));
				addressInfo.setUsername(infoJson.getString("CONSIGNEE"));
				addressInfo.setAdressdetail(infoJson.getString("ADDRESS"));
				// 如果是默认地址添加在第一条
				if (addressInfo.isdefault()) {
					// Each default entry is inserted at the front. For entries A (default), B and
					// C (default), the list grows as [A], then [A, B], then [C, A, B].
					list.add(0, addressInfo);
				} else {
					list.add(addressInfo);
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
		// 添加收货地址
		case R.id.title_right_text:
			mIntent = new Intent(this, AddAdressActivity.class);
			mIntent.putExtra("flag", FLAG_ADD);
			startActivityForResult(mIntent, FLAG_ADD);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// 获取对应item的值
		AddressInfo addressInfo = (AddressInfo) mListView
				.getItemAtPosition(position);
		// 跳转到addAddressActivity，修改对应地址的内容
		mIntent = new Intent(this, AddAdressActivity.class);
		mIntent.putExtra("flag", FLAG_EDIT);
		// The position is sent along and expected back in the result, so the edited entry can be
		// replaced at the same index.
		mIntent.putExtra("position", position);
		mIntent.putExtra("address_info", addressInfo);
		startActivityForResult(mIntent, FLAG_EDIT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A result without an intent, or without "address_info", leaves the list unchanged.
		if (intent != null) {
			// 获取返回的数据
			AddressInfo addAddressInfo = (AddressInfo) intent
					.getSerializableExtra("address_info");
			int flag = intent.getIntExtra("flag", -1);
			if (addAddressInfo != null) {
				switch (flag) {
				// 添加收货地址
				case FLAG_ADD:
					// 集合为空
					if (mAddressList == null || mAddressList.size() < 1) {
						mAddressList = new ArrayList<AddressInfo>();
						mAddressList.add(addAddressInfo);
						deliveryAdressAdapter = new DeliveryAdressListViewAdapter(
								this, mAddressList);
						mListView.setAdapter(deliveryAdressAdapter);
						showRecord();
					} else {
						// 默认地址放在第一条
						if (addAddressInfo.isdefault()) {
							// Existing entries are cleared before the new default is added, so
							// only the new entry keeps the default flag.
							clearDefaultStatus();
							mAddressList.add(0, addAddressInfo);
						} else {
							mAddressList.add(addAddressInfo);
						}
					}
					break;
				// 编辑收货地址
				case FLAG_EDIT:
					int position = intent.getIntExtra("position", -1);
					// The old entry is removed at the returned index. A non-default edit goes back
					// to the same index, and a default edit moves to index 0.
					mAddressList.remove(position);
					if (addAddressInfo.isdefault()) {
						// Runs after the removal, so the edited entry is not in the list and keeps
						// its own default flag.
						clearDefaultStatus();
						mAddressList.add(0, addAddressInfo);
					} else {
						mAddressList.add(position, addAddressInfo);
					}
					break;
				}
				// The adapter shares mAddressList, so this refresh shows the add or edit without
				// rebuilding the adapter.
				if (deliveryAdressAdapter != null) {
					deliveryAdressAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/** 清除其他地址的默认状态 */
	private void clearDefaultStatus() {
		for (AddressInfo addressInfo : mAddressList) {
			// Marks every entry in the current list as not default.
			addressInfo.setdefualt("0");
		}
	}
}
