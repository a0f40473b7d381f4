/*
 * Runs a two-step phone login: the user asks for an SMS code, then submits the phone number and
 * code. Getting a code first asks the server whether the number is registered; only then does it
 * start a 60-second countdown on the button and request the SMS. Logging in first exchanges phone
 * and code for a token, then uses the token to fetch and store the user's profile. It then reopens
 * whichever activity named in the "intent_activity" extra sent the user here. One progress dialog
 * spans both login requests, and the cdTimer field links the countdown to the SMS request's
 * failure handler.
 */
package net.mirerex.cheyouyou.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.FormatUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;

import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener{

	/** 返回按钮 */
	private ImageView mBack;
	/** 标题 */
	private TextView mTitle;
	/** 手机号码 */
	private EditText mPhoneNumber;
	/** 验证码 */
	private EditText mVerifyCode;
	/** 获取验证码 */
	private Button mGetVerifyCode;
	/** 登录 */
	private Button mLogin;
	/** 注册 */
	private Button mRegister;
	/** 用户令牌 */
	private String userToken;

	/**
	 * Created anew each time the server confirms the number is registered; the SMS failure
	 * callback cancels it and uses it to restore the button.
	 */
	private CountDownTimer cdTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	protected void initView() {
		setContentView(R.layout.activity_login);
		mTitle = (TextView) findViewById(R.id.title_text);
		mTitle.setText("登录");
		mTitle.setTextColor(Color.WHITE);
		mBack = (ImageView) findViewById(R.id.title_left_btn);
		mPhoneNumber = (EditText) findViewById(R.id.phone_number);
		mVerifyCode = (EditText) findViewById(R.id.verify_code);
		mGetVerifyCode = (Button) findViewById(R.id.get_verify_code);
		mLogin = (Button) findViewById(R.id.login);
		mRegister = (Button) findViewById(R.id.register);

		mGetVerifyCode.setOnClickListener(this);
		mLogin.setOnClickListener(this);
		mRegister.setOnClickListener(this);

		//返回按钮监听
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Login, code request and register buttons share this listener; the back arrow has its own
		// listener set in initView.
		int id = v.getId();
		switch(id){
			case R.id.get_verify_code:
				getVerifyCode();
				break;
			case R.id.login:
				checkData();
				break;
			case R.id.register:
				goToRegister();
				break;
			default:
				break;
		}
	}

	/**
	 * 检测数据
	 */
	private void checkData() {
		String phoneNumber = mPhoneNumber.getText().toString();
		String verfyCode = mVerifyCode.getText().toString();
		// Checks run in order and stop at the first failure, so only one toast appears: empty
		// phone, then bad phone format, then empty code.
		if(TextUtils.isEmpty(phoneNumber)){
			ToastUtils.showSafeTost(UIUtils.getContext(), "请输入手机号");
		}else if(!TextUtils.isEmpty(phoneNumber) && !FormatUtils.isValidePhoneNumber(phoneNumber)){
			ToastUtils.showSafeTost(UIUtils.getContext(), "请输入正确的手机号码");
		}else if(TextUtils.isEmpty(verfyCode)){
			ToastUtils.showSafeTost(UIUtils.getContext(), "请输入验证码");
		}else if(!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(verfyCode)){

			// The dialog stays open through both login and getUserInfo; every failure path in
			// those two callbacks must dismiss it.
			DialogUtils.showProcessDialog(this, "登录中...");
			login(phoneNumber,verfyCode);

		}
	}

	/**
	 * 登录
	 */
	private void login(String phoneNumber,String verfyCode) {

		JSONObject requestJson = JsonUtils.makeJson("mobilenum",phoneNumber,"vertifycode",verfyCode);

		HttpHelper.sendPost("login", requestJson, new HttpHelper.SuccessCallBack() {
			@Override
			public void onSuccess(ResponseInfo<String> responseResult) {
				try {
					// The success callback only means the HTTP request completed; the real outcome
					// is the status code read from the JSON body, with 200 meaning accepted.
					int statusCode = JsonUtils.getHeadStatusCode(responseResult.result);
					if(HttpURLConnection.HTTP_OK == statusCode){
						// Stored in the field before calling getUserInfo because that method's
						// callback reads userToken again when saving the profile locally.
						userToken = JsonUtils.getUserToken(responseResult.result);
						getUserInfo(userToken);
					}else{
						DialogUtils.dismissProcessDialog();
						// The server's own message is shown for a rejected code or number.
						ToastUtils.showSafeTost(LoginActivity.this, JsonUtils.getMsg(responseResult.result));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new HttpHelper.FailureCallBack() {
			@Override
			public void onFailure(HttpException e, String msg) {
				DialogUtils.dismissProcessDialog();
				ToastUtils.showSafeTost(LoginActivity.this, UIUtils.getResource().getString(R.string.fail_to_login));
			}
		});

	}

	/**
	 * 获取用户信息
	 * @param token
	 */
	protected void getUserInfo(String token) {

		JSONObject requestJsonBody = JsonUtils.makeJson("token",token);

		HttpHelper.sendPost("myInfo", requestJsonBody, new HttpHelper.SuccessCallBack() {
			@Override
			public void onSuccess(ResponseInfo<String> responseResult) {
				DialogUtils.dismissProcessDialog();
				// A 200 status in the JSON body means the profile came back; the dialog was
				// already dismissed above.
				int statusCode = JsonUtils.getHeadStatusCode(responseResult.result);
				if(HttpURLConnection.HTTP_OK == statusCode){
					//保存用户资料到本地
					DialogUtils.saveUserInfoToLocal(responseResult.result,userToken);
					//判断从哪里传过来的，再调用那个页面
					String intentActivity = getIntent().getStringExtra("intent_activity");
					// With no caller named, the user simply returns to the previous screen.
					// Otherwise the incoming intent is reused and pointed at the named class, so
					// its extras carry over to the reopened activity.
					if(!TextUtils.isEmpty(intentActivity)){
						Intent intent = getIntent();
						//设置要打开的Activity
						intent.setClassName(LoginActivity.this, intentActivity);
						//启动Activity
						startActivity(intent);
					}
					
					// Runs on every successful profile fetch, so the login screen never stays on
					// the back stack after logging in.
					finish();
				}else{
					DialogUtils.dismissProcessDialog();
					ToastUtils.showSafeTost(LoginActivity.this, JsonUtils.getMsg(responseResult.result));
				}
				
			}
		}, new HttpHelper.FailureCallBack() {
			@Override
			public void onFailure(HttpException e, String msg) {
				DialogUtils.dismissProcessDialog();
				ToastUtils.showSafeTost(LoginActivity.this, UIUtils.getResource().getString(R.string.fail_to_login));
			}
		});
	}

	/**
	 * 进入注册页面
	 */
	private void goToRegister() {
		// Reuses the incoming intent so any extras, including the caller's "intent_activity",
		// reach RegisterActivity; finishing removes the login screen from the back stack.
		Intent intent = getIntent();
		//设置要打开的Activity
		intent.setClassName(getPackageName(), RegisterActivity.class.getName());
		//传递的参数，判断从哪里跳过去的，注册成功后，再从哪个页面返回去
		String intentActivity = getIntent().getStringExtra("intent_activity");
		intent.putExtra("intent_activity", intentActivity);
		//启动Activity
		startActivity(intent);
		finish();
	}

	/**
	 * 获取验证码
	 */
	private void getVerifyCode() {
		// Trimmed here and again in getVerifyCodeFromService, so both requests send the same
		// number.
		String phoneNumber = mPhoneNumber.getText().toString().trim();
		//检测手机号码
		if(TextUtils.isEmpty(phoneNumber)){
			ToastUtils.showSafeTost(UIUtils.getContext(), "请输入手机号码");
		}else if(!FormatUtils.isValidePhoneNumber(phoneNumber)){
			ToastUtils.showSafeTost(UIUtils.getContext(), "请输入正确的手机号码");
		}else{
			getPhoneRegistStatusFromService(phoneNumber);
		}
	}

	/**
	 * 判断手机号码是否已经注册
	 */
	private void getPhoneRegistStatusFromService(String phoneNumber) {

		JSONObject requestJsonBody = JsonUtils.makeJson("mobilenum",phoneNumber);

		HttpHelper.sendPost("checkphone", requestJsonBody, new HttpHelper.SuccessCallBack() {
			@Override
			public void onSuccess(ResponseInfo<String> responseResult) {
				int headStatusCode = JsonUtils.getHeadStatusCode(responseResult.result);
				// Per the toast, 200 means the number is not registered, so no code is sent; 201
				// means it is registered. Any other status is ignored silently.
				if(headStatusCode == HttpURLConnection.HTTP_OK){
					ToastUtils.showSafeTost(UIUtils.getContext(), "该手机号还未注册");
				}else if(headStatusCode == HttpURLConnection.HTTP_CREATED){
					//设置倒计时，60s 之后恢复
					mGetVerifyCode.setEnabled(false);
					mGetVerifyCode.setBackgroundResource(R.drawable.get_check_code_pressed);
					// Runs for 61 s with 1 s ticks. The first tick, near 61000 ms, shows "60s".
					// Once the remaining whole seconds reach 1, the button is re-enabled and
					// reset, so onFinish is left empty.
					cdTimer = new CountDownTimer(61 * 1000, 1 * 1000) {
						@Override
						public void onTick(long millisUntilFinished) {
							// For example, 1400 ms left gives 1400/1000 - 1 = 0, which restores
							// the button; 5400 ms gives 4 and shows "4s".
							if (((millisUntilFinished / 1000) - 1) == 0) {
								mGetVerifyCode.setEnabled(true);
								mGetVerifyCode.setText("获取验证码");
								mGetVerifyCode.setBackgroundResource(R.drawable.get_check_code_default);
							} else {
								mGetVerifyCode.setText((millisUntilFinished / 1000) - 1+ "s");
							}
						}
						@Override
						public void onFinish() {
						}
					};
					// The countdown starts before the SMS request so the button is disabled at
					// once and cannot fire a second request.
					cdTimer.start();
					//获取验证码
					getVerifyCodeFromService();
				}
			}
		}, new HttpHelper.FailureCallBack() {
			@Override
			public void onFailure(HttpException e, String msg) {
				ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils.getString(R.string.net_problem));
			}
		});

	}

	/**
	 * 向服务器申请验证码
	 */
	private void getVerifyCodeFromService() {

		// The fixed type "2" is sent as-is with the trimmed phone number.
		JSONObject requestJsonBody = JsonUtils.makeJson("mobile", mPhoneNumber.getText().toString().trim(),"type", "2");

		HttpHelper.sendPost("sendSms", requestJsonBody, new HttpHelper.SuccessCallBack() {
			@Override
			public void onSuccess(ResponseInfo<String> responseResult) {
				int headStatusCode = JsonUtils.getHeadStatusCode(responseResult.result);
				// A 200 status needs no message. 206 and 207 are the server's limits of 3 SMS per
				// hour and 5 per 24 hours.
				if(headStatusCode == HttpURLConnection.HTTP_OK){
				}else if(headStatusCode == 206){
					ToastUtils.showSafeTost(UIUtils.getContext(), "一小时内不能发送超过3条短信");
				}else if(headStatusCode == 207){
					ToastUtils.showSafeTost(UIUtils.getContext(), "24小时内不能发送超过5条短信");
				}
			}
		}, new HttpHelper.FailureCallBack() {
			@Override
			public void onFailure(HttpException e, String msg) {
				ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils.getString(R.string.net_problem));
				//没有发出验证码，结束倒计时，恢复按钮
				cdTimer.cancel();
				// Calling onTick with 1000 gives 1000/1000 - 1 = 0, which takes the restore branch
				// and re-enables the button at once.
				cdTimer.onTick(1000);
			}
		});
	}


}
