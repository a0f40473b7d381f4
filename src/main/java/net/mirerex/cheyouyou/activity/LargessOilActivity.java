/*
 * Lets the user spend their "uub" balance to top up a fuel card. It reads a card number and an
 * amount, confirms them in a dialog, posts to "oilCharge", and updates the stored and shown
 * balance from the response. The "uub" preference is shared state: it fills the two balance views,
 * limits the amount in showRemindDialog, and is rewritten after a successful charge. The checkbox
 * listener writes the remembered card number and the "remember_oil_card" flag. initData reads the
 * card number back, and largessOilResult sends the flag as "save". showConfrimDialog clears cached
 * user data through clearUserRelatedCache and then opens the login screen.
 */
package net.mirerex.cheyouyou.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.NetUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件描述：赠送加油卡功能页
 */
public class LargessOilActivity extends BaseActivity{

	private TextView mTitleText;
	private ImageView mBack;
	private EditText mCardNum;
	private EditText mRechargeNum;
	/**
	 * This view and mExchangeRMBNum always show the same number; initData and the success callback
	 * set them together.
	 */
	private TextView mMaxChargeNum;
	private TextView mExchangeRMBNum;
	private CheckBox mRememberInfo;
	private Button mSubmit;
	/**
	 * Preference key for the remembered card number. The checkbox listener writes it and initData
	 * reads it. clearUserRelatedCache does not remove it.
	 */
	private static final String KEY_CARD_NUM = "card_num";
	private ImageView mIv;
	private LinearLayout mRemindUCoin;
	private TextView mRemind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_largess_gasoline);
		
		String itemText = getIntent().getStringExtra("title");
		mTitleText = (TextView) findViewById(R.id.title_text);
		mTitleText.setText(itemText);
		mBack = (ImageView) findViewById(R.id.title_left_btn);
		mRemindUCoin = (LinearLayout) findViewById(R.id.available_u_coin_remind);
		mRemind = (TextView) findViewById(R.id.remind);
		mCardNum = (EditText) findViewById(R.id.oil_card_number);
		mRechargeNum = (EditText) findViewById(R.id.recharge_number);
		mMaxChargeNum = (TextView) findViewById(R.id.max_charge_num);
		mExchangeRMBNum = (TextView) findViewById(R.id.exchange_rmb_num);
		mRememberInfo = (CheckBox) findViewById(R.id.remember_car_number);
		mSubmit = (Button) findViewById(R.id.btn_submit);
		mIv = (ImageView) findViewById(R.id.iv);
		
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Submit goes through showRemindDialog, which validates and asks for confirmation. The
		// request is sent only after the user taps confirm.
		mSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRemindDialog();
			}
		});
		
		mRechargeNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(!TextUtils.isEmpty(mRechargeNum.getText())){
					// Caps the number of characters at the length of the balance text. For
					// example, a balance of "500" allows up to three digits. Amounts such as 900
					// still pass this filter and are stopped by the balance check in
					// showRemindDialog.
					mRechargeNum.setFilters(new InputFilter[] {new InputFilter.LengthFilter(mMaxChargeNum.getText().length())});
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		initAnim();
		initData();
	}

	/**
	 * Checks connectivity first and sends nothing when offline. The "save" value is the stored
	 * "remember_oil_card" flag, "0" if it was never set.
	 */
	protected void largessOilResult(final String cardNum, String rechargeNum) {
		if (!NetUtils.isConnected(this)) {
			ToastUtils.showSafeTost(this,UIUtils.getResource().getString(R.string.net_problem));
		} else {
			JSONObject requestJsonBody = JsonUtils.makeJson(
					"token",(String) SPUtils.get(this, "token", ""), 
					"car", cardNum, 
					"sum",rechargeNum, 
					"save",(String) SPUtils.get(this, "remember_oil_card", "0"));
			HttpHelper.sendPost("oilCharge", requestJsonBody, new HttpHelper.SuccessCallBack() {
				@Override
				public void onSuccess(ResponseInfo<String> responseResult) {
					int headStatusCode = JsonUtils.getHeadStatusCode(responseResult.result);
					JsonUtils.deEncryptJson(responseResult.result);
					if (200 == headStatusCode) {
						ToastUtils.showSafeTost(LargessOilActivity.this, "信息提交成功");
						//提交成功，更新本地可赠送优优币数
						int leftUub = getLeftUub(responseResult.result);
						// -1 means getLeftUub could not read a numeric "uub" from the body. In
						// that case the stored and shown balances are left unchanged.
						if(leftUub != -1){
							// Stored as a string, because initData and showRemindDialog read "uub"
							// back as a String.
							SPUtils.put(LargessOilActivity.this, "uub", ""+ leftUub);
							mMaxChargeNum.setText(""+ leftUub);
							mExchangeRMBNum.setText(""+ leftUub);
						}
					}else if(417 == headStatusCode){
						DialogUtils.showConfrimDialog(LargessOilActivity.this);
					} else {
						ToastUtils.showSafeTost(UIUtils.getContext(),JsonUtils.getMsg(responseResult.result));
					}
				}
			}, new HttpHelper.FailureCallBack() {
				@Override
				public void onFailure(HttpException error, String msg) {
					// Shows the failure message supplied by HttpHelper. No progress dialog is
					// opened on this screen, so there is none to dismiss.
					ToastUtils.showSafeTost(LargessOilActivity.this, msg);
				}
			});
		}
	}
	
	/**
	 * On confirm, cached user keys are cleared before LoginActivity starts. This activity is not
	 * finished.
	 */
	private void showConfrimDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View v = View.inflate(this, R.layout.dialog_remind, null);
		TextView mRemindContent = (TextView) v.findViewById(R.id.remind_content);
		mRemindContent.setText("登陆过期,点击确定重新登录");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				clearUserRelatedCache();
				Intent intent = new Intent(LargessOilActivity.this, LoginActivity.class);
				startActivity(intent);
			} 
		});
		builder.setView(v);
		builder.create().show();
	}
	
	//清除用户相关信息的sp
	protected void clearUserRelatedCache(){
		SPUtils.remove(LargessOilActivity.this, "token");
		SPUtils.remove(LargessOilActivity.this, "car_num");
		SPUtils.remove(LargessOilActivity.this, "name");
		SPUtils.remove(LargessOilActivity.this, "age");
		SPUtils.remove(LargessOilActivity.this, "uub");
		SPUtils.remove(LargessOilActivity.this, "car_model");						
		SPUtils.remove(LargessOilActivity.this, "car_model_id");
		SPUtils.remove(LargessOilActivity.this, "gender");
		SPUtils.remove(LargessOilActivity.this, "buy_car_date");
		SPUtils.remove(LargessOilActivity.this, "invit_code");
		SPUtils.remove(LargessOilActivity.this, "mobile");
		SPUtils.remove(LargessOilActivity.this, "photo");
	}

	//获取剩余优优币数
	protected int getLeftUub(String response) {
		int leftUub = -1;
		try {
			JSONObject deEncryptJson = JsonUtils.deEncryptJson(response);
			JSONObject body = deEncryptJson.getJSONObject("body");
			String uub = body.getString("uub");
			leftUub = Integer.parseInt(uub);
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
		}
		return leftUub;
	}

	private void initAnim() {
		// One Animation instance is shared by five views, so they animate in step.
		Animation animation1 = AnimationUtils.loadAnimation(this,R.anim.service_in_1);
		mCardNum.startAnimation(animation1);
		mRechargeNum.startAnimation(animation1);
		mRemind.startAnimation(animation1);
		mRemindUCoin.startAnimation(animation1);
		mRememberInfo.startAnimation(animation1);

		Animation animation2 = AnimationUtils.loadAnimation(this,R.anim.service_in_2);
		mSubmit.startAnimation(animation2);

		Animation animation3 = AnimationUtils.loadAnimation(this,R.anim.service_img_in_alpha);
		mIv.startAnimation(animation3);
	}

	private void initData() {
		String cardNum = (String) SPUtils.get(this, KEY_CARD_NUM, "");
		// The checkbox state is restored before its listener is attached below, so restoring it
		// does not write back to preferences.
		if (!TextUtils.isEmpty(cardNum)) {
			mCardNum.setText(cardNum);
			mRememberInfo.setChecked(true);
		} else {
			mRememberInfo.setChecked(false);
		}
		// "0" is shown when no balance has been stored.
		mMaxChargeNum.setText((String)SPUtils.get(this, "uub", "0"));
		mExchangeRMBNum.setText((String)SPUtils.get(this, "uub", "0"));

		mRememberInfo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked) {
					// Saves the card text as it is at the moment of ticking. Later edits to the
					// card field are not saved unless the box is ticked again.
					SPUtils.put(LargessOilActivity.this, KEY_CARD_NUM,mCardNum.getText().toString());
					SPUtils.put(LargessOilActivity.this, "remember_oil_card", "1");
				} else {
					SPUtils.put(LargessOilActivity.this, KEY_CARD_NUM, "");
					SPUtils.put(LargessOilActivity.this, "remember_oil_card", "0");
				}
			}
		});
	}

	/**
	 * Checks run in order: card number, then amount, then balance. For example, a stored uub of
	 * "50" with an amount of "80" gives 80 > 50, so "余额不足" is shown and no dialog opens.
	 */
	private void showRemindDialog() {
		// Captured before the dialog opens. The confirm button sends these values even if the
		// fields are edited while the dialog is showing.
		final String card_num = mCardNum.getText().toString();
		final String rechargeNum = mRechargeNum.getText().toString();
		if(TextUtils.isEmpty(card_num)){
			Toast.makeText(this, "请输入您的加油卡号", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(rechargeNum)){
			Toast.makeText(this, "请输入油卡充值金额", Toast.LENGTH_SHORT).show();
		}
		else if(Integer.parseInt(rechargeNum) > Integer.parseInt((String)SPUtils.get(this, "uub", "0"))){
			Toast.makeText(this, "余额不足", Toast.LENGTH_SHORT).show();
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View v = View.inflate(this, R.layout.dialog_remind, null);
			TextView mRemindContent = (TextView) v.findViewById(R.id.remind_content);
			mRemindContent.setText("您确认花费" + mRechargeNum.getText().toString() + "优优币，为您的油卡" + mCardNum.getText().toString() + "充值" + mRechargeNum.getText().toString()+"元吗？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					largessOilResult(card_num, rechargeNum);
					dialog.dismiss();
				}
			});
			builder.setView(v);
			builder.show();
		}
	}
}
