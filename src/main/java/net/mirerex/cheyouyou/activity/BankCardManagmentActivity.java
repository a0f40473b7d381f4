/*
 * Lists the user's bank cards. getBankCardInfo posts a "list" action with the stored token to
 * "bankManage". parseJson turns body.info into BankCardInfo objects with default cards first, and
 * the screen then shows either the list or an empty-state view. The request runs from initView at
 * creation and again in each onResume, so the list reloads after returning from
 * AddBankCardActivity. Tapping a card returns its number, ID and bank name with result code 1. The
 * add button opens AddBankCardActivity and marks the new card as the first one when the loaded
 * list is empty.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.adapter.BankCardListViewAdapter;
import net.mirerex.cheyouyou.domain.BankCardInfo;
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

/**
 * 银行卡管理
 */
public class BankCardManagmentActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private SwipeListView mListView;
	private TextView mTitle;
	private ImageView mBack;
	private ProgressBar mProgressBar;
	private LinearLayout mRequestInfo;
	private LinearLayout mNoRecord;
	private ImageButton mRetry;
	private TextView OilCompanyName;
	private ImageView OilCompanyLogo;
	/**
	 * Stays null until a successful response has been parsed; onClick relies on that to tell "not
	 * loaded" from "empty".
	 */
	private List<BankCardInfo> mBankCardList;
	private BankCardListViewAdapter mBankCardAdpter;
	private RelativeLayout mContent;
	private boolean isFormat = false;
	private LinearLayout mWarnMessage;
	private TextView mAddCardBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		setContentView(R.layout.activity_bank_card_managment);
		mListView = (SwipeListView) findViewById(R.id.list);
		mListView.setOnItemClickListener(this);
		mTitle = (TextView) findViewById(R.id.title_text);
		mBack = (ImageView) findViewById(R.id.title_left_btn);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		mRequestInfo = (LinearLayout) findViewById(R.id.request_info);
		mNoRecord = (LinearLayout) findViewById(R.id.no_record);
		mRetry = (ImageButton) findViewById(R.id.retry);
		OilCompanyName = (TextView) findViewById(R.id.oil_company_name);
		OilCompanyLogo = (ImageView) findViewById(R.id.oil_company_logo);
		mTitle.setText("银行卡管理");
		mTitle.setTextColor(Color.BLACK);
		mWarnMessage = (LinearLayout) findViewById(R.id.warn_message);
		mBack.setImageResource(R.drawable.black_back_arrow_selector);
		mAddCardBtn = (TextView) findViewById(R.id.add_bank_card);
		mContent = (RelativeLayout) findViewById(R.id.content);
		mAddCardBtn.setOnClickListener(this);
		// 初始化监听器
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getBankCardInfo();
	}

	/** 卡号每四位数字后加空格 */
	private String formatCardNumber(String oilCarNumber) {
		return oilCarNumber.replaceAll("\\d{4}(?!$)", "$0 ");
	}

	// 调用接口，获取银行卡列表
	private void getBankCardInfo() {
		JSONObject requestJsonBody = JsonUtils.makeJson("token", (String) SPUtils
				.get(this, "token", ""), "actions", "list");
		HttpHelper.sendPost("bankManage", requestJsonBody,
				new HttpHelper.SuccessCallBack() {
					@Override
					public void onSuccess(ResponseInfo<String> responseResult) {
						// The whole callback sits in a try, so any failure in parsing or view
						// updates only prints a stack trace and leaves the progress bar hidden.
						try {
							mProgressBar.setVisibility(View.GONE);
							 int statusCode = JsonUtils
									.getHeadStatusCode(responseResult.result);
							if (200 == statusCode) {
								mBankCardList = parseJson(responseResult.result);
								// An empty parsed list shows the no-record view instead of the
								// list.
								if (mBankCardList != null
										&& mBankCardList.size() > 0) {
									mListView.setVisibility(View.VISIBLE);
									mBankCardAdpter = new BankCardListViewAdapter(
											BankCardManagmentActivity.this,
											mBankCardList);
									mListView.setAdapter(mBankCardAdpter);
									showRecod();
								} else if (mBankCardList != null
										&& mBankCardList.size() == 0) {
									showNoRecod();
								}
							} else if (417 == statusCode) {
								DialogUtils.showConfrimDialog(BankCardManagmentActivity.this);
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
						// On network failure, the retry button reruns initView, which inflates the
						// layout again and resends the request.
						mRetry.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								initView();
							}
						});
					}
				});
	}

	/** 显示没有记录情况 */
	public void showNoRecod() {
		mNoRecord.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
	}

	/** 显示有记录情况 */
	public void showRecod() {
		mNoRecord.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
	}

	/**
	 * Decrypts the response and builds one BankCardInfo per entry of body.info, with STATUS passed
	 * to setDefault. Default cards are inserted at index 0, so entries A, B(default), C give [B,
	 * A, C], and with two defaults the later one ends up first. On a JSONException the cards
	 * parsed so far are returned, so the result is never null.
	 */
	protected List<BankCardInfo> parseJson(String result) {
		List<BankCardInfo> list = new ArrayList<BankCardInfo>();
		JSONObject object = JsonUtils.deEncryptJson(result);
		try {
			JSONArray cardArray = object.getJSONObject("body")
					.getJSONArray("info");
			for (int i = 0; i < cardArray.length(); i++) {
				BankCardInfo info = null;
				JSONObject infoJson = cardArray.getJSONObject(i);
				info = new BankCardInfo();
				info.setBANK_NAME(infoJson.getString("BANK_NAME"));
				info.setBANK_NUM(infoJson.getString("BANK_NUM"));
				info.setNAME(infoJson.getString("NAME"));
				info.setDefault(infoJson.getString("STATUS"));
				info.setID(infoJson.getString("ID"));
				// 默认卡排在最前
				if (info.isDefault()) {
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The returned extras use the keys "oil_card", "oil_card_id" and "oil_company_name" for
		// the card number, ID and bank name. The launching intent is reused as the result with
		// code 1.
		BankCardInfo info = (BankCardInfo) mListView
				.getItemAtPosition(position);
		Intent intent = getIntent();
		intent.putExtra("oil_card", info.getBANK_NUM());
		intent.putExtra("oil_card_id", info.getID());
		intent.putExtra("oil_company_name", info.getBANK_NAME());
		setResult(1, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_bank_card:
			Intent mIntent = new Intent(this, AddBankCardActivity.class);
			// "first_card" is set only when a list has loaded and is empty. If loading failed or
			// is still pending, the list is null and no extra is sent.
			if(mBankCardList != null && mBankCardList.size()==0){
				mIntent.putExtra("first_card", "1");
			}
			startActivity(mIntent);
			break;
		default:
			break;
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This also runs right after onCreate on first start, so the list is requested twice then.
		// After coming back from adding a card, it reloads the list.
		getBankCardInfo();
	}
}
