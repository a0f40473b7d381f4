/*
 * Runs the first registration step: it checks the phone number, verification code, optional invite
 * code and protocol checkbox, then registers the user. Tapping the code button posts checkphone.
 * Only a 200 reply starts a 61-second countdown on the button and posts sendSms, and a sendSms
 * network failure stops that countdown early. A 200 reply to the register post stores the returned
 * token under "token", saves the user info and asks RegisterActivity to move past page 1. The
 * register flow shows a progress dialog that both of its callbacks dismiss.
 */
package net.mirerex.cheyouyou.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.activity.RegisterActivity;
import net.mirerex.cheyouyou.activity.UserProtocolActivity;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.FormatUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;

import org.json.JSONObject;

public class RegisterStep1Fragment extends BaseFragment implements View.OnClickListener {

    private EditText mPhoneNumber;
    private EditText mVerifyCode;
    private EditText mInviteCode;
    private Button mGetVerifyCode;
    private Button mNext;
    /**
     * Passed to RegisterActivity.switchPage after a 200 register reply, the same way steps 2 and 3
     * pass 2 and 3.
     */
    private static final int PAGE_NUM = 1;
    private ImageView mBack;
    private TextView mTitle;
    private CheckBox mCheckBox;
    private TextView mUserProtocol;
    /**
     * Assigned only when checkphone answers 200, and read by the sendSms failure callback, which
     * can run only after that assignment. While the countdown runs the code button is disabled, so
     * the button cannot start a second one.
     */
    private CountDownTimer mCountDownTimer;


    @Override
    protected View initView(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.fragment_register_step_1, null);
        mTitle = (TextView) v.findViewById(R.id.title_text);
        mTitle.setText("注册");
        mTitle.setTextColor(Color.WHITE);
        mBack = (ImageView) v.findViewById(R.id.title_left_btn);
        mPhoneNumber = (EditText) v.findViewById(R.id.register_phone_number);
        mVerifyCode = (EditText) v.findViewById(R.id.register_verify_code);
        mInviteCode = (EditText) v.findViewById(R.id.register_invite_code);
        mGetVerifyCode = (Button) v.findViewById(R.id.get_verify_code);
        mGetVerifyCode.setOnClickListener(this);
        mNext = (Button) v.findViewById(R.id.register_next);
        mCheckBox = (CheckBox) v.findViewById(R.id.cb_user_protocol);
        mUserProtocol = (TextView) v.findViewById(R.id.user_protocol);
        mNext.setOnClickListener(this);
        mUserProtocol.setOnClickListener(this);
        // Only the back arrow has its own listener; the code button, next button and protocol text
        // share onClick below.
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RegisterActivity) getActivity()).popBack();
            }
        });
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_protocol:
                userProtocol();
                break;
            case R.id.get_verify_code:
                getVerifyCode();
                break;
            case R.id.register_next:
                checkData();
        }
    }

    /**
     * 校验数据
     */
    private void checkData() {
        String phoneNumber = mPhoneNumber.getText().toString().trim();
        String verfyCode = mVerifyCode.getText().toString().trim();
        String inviteCode = mInviteCode.getText().toString().trim();
        // Phone and code must both be non-empty, but the phone format is checked only when a code
        // is requested, not here.
        if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(verfyCode)) {
            // An invite code is optional, but if typed it must be Y or y followed by seven digits:
            // "Y1234567" passes, while "Y123456" or "X1234567" fails. The regex already implies
            // the length of 8.
            if (!TextUtils.isEmpty(inviteCode)
                    && (inviteCode.length() != 8 || !inviteCode.matches("^[yY][0-9]{7}$"))) {
                ToastUtils.showSafeTost(UIUtils.getContext(), "请输入有效邀请码");
            } else {
                // Exactly one of this block and the next runs, because phone and code are known
                // non-empty here and the invite code is either empty or valid. Both blocks require
                // the checkbox before registering.
                if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(verfyCode) && TextUtils.isEmpty(inviteCode)) {
                    if (!mCheckBox.isChecked()) {
                        ToastUtils.showSafeTost(UIUtils.getContext(), "请勾选用户协议");
                        return;
                    }
                    // The dialog shown here is dismissed by whichever callback of nextStep fires.
                    DialogUtils.showProcessDialog(getActivity(), "注册中...");
                    // With no invite code, "invitecode" is still sent, as an empty value.
                    nextStep(phoneNumber, verfyCode, "");
                }


                //填写了邀请码
                if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(verfyCode) && !TextUtils.isEmpty(inviteCode)) {
                    if (!mCheckBox.isChecked()) {
                        ToastUtils.showSafeTost(UIUtils.getContext(), "请勾选用户协议");
                    } else {
                        DialogUtils.showProcessDialog(getActivity(), "注册中...");
                        nextStep(phoneNumber, verfyCode, inviteCode);
                    }
                }
            }
        } else {
            // Reached when either the phone or the verification code is blank.
            ToastUtils.showSafeTost(UIUtils.getContext(), "请输入用户名或验证码");
        }
    }

    /**
     * Opens the protocol page in UserProtocolActivity, passing its title and address as extras.
     */
    private void userProtocol() {
        Intent intent = new Intent(getActivity(), UserProtocolActivity.class);
        intent.putExtra("title", "注册协议");
        intent.putExtra("protocol_url", "http://www.company.example/api/reginfo.html");
        startActivity(intent);
    }

    /**
     * 点击next按钮后进行注册
     *
     * @param phoneNumber 手机号
     * @param verfyCode   验证码
     * @param inviteCode  邀请码
     */
    private void nextStep(String phoneNumber, String verfyCode, String inviteCode) {

        // These key spellings form the request body, so renaming them changes what the server
        // receives.
        JSONObject requestJson = JsonUtils.makeJson("mobilenum", phoneNumber, "vertifycode", verfyCode, "invitecode", inviteCode);

        HttpHelper.sendPost("register", requestJson, new HttpHelper.SuccessCallBack() {
            /**
             * 网络请求成功后回调的方法
             *
             * @param responseResult 服务器返回的注册结果
             */
            @Override
            public void onSuccess(ResponseInfo<String> responseResult) {
                // Dismissed before parsing, so the dialog closes even if parsing throws into the
                // catch below.
                DialogUtils.dismissProcessDialog();
                try {
                    int headStatusCode = JsonUtils.getHeadStatusCode(responseResult.result);

                    // Only 200 counts as success; any other head code shows the server's own
                    // message.
                    if (headStatusCode == 200) {
                        String userToken = JsonUtils.getUserToken(responseResult.result);
                        // RegisterStep2Fragment reads this "token" entry back and sends it with
                        // its editUser request.
                        SPUtils.put(UIUtils.getContext(), "token", userToken);
                        //保存用户信息
                        DialogUtils.saveUserInfoToLocal(responseResult.result, userToken);
                        ((RegisterActivity) getActivity()).switchPage(PAGE_NUM);
                    } else {
                        //注册失败
                        ToastUtils.showSafeTost(getActivity(), JsonUtils.getMsg(responseResult.result));
                    }

                } catch (Exception e) {
                    // A parse failure is only logged: the dialog is already gone, and the page
                    // stays on step 1 with no message.
                    e.printStackTrace();
                }

            }
        }, new HttpHelper.FailureCallBack() {
            /**
             * 链接网络失败后的回调
             * @param e
             * @param msg 错误信息
             */
            @Override
            public void onFailure(HttpException e, String msg) {
                // A network failure also closes the dialog, so the user can tap next again.
                DialogUtils.dismissProcessDialog();
                ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils.getResource().getString(R.string.net_problem));
            }
        });


    }


    /**
     * 获取验证码
     */
    private void getVerifyCode() {
        // 1. 拿到手机号
        String phoneNumber = mPhoneNumber.getText().toString().trim();


        // 2. 判断手机号是否合法
        if (TextUtils.isEmpty(phoneNumber)) {
            // An empty number and a malformed one get different toasts, and both stop before any
            // network call.
            ToastUtils.showSafeTost(UIUtils.getContext(), "请输入手机号码");
            return;
        } else if (!FormatUtils.isValidePhoneNumber(phoneNumber)) {
            ToastUtils.showSafeTost(UIUtils.getContext(), "请输入正确的手机号码");
            return;
        }

        //如果手机号已经注册，则直接返回
        getPhoneRegistStatusFromService(phoneNumber);
    }

    /**
     * 获取手机号的注册状态
     *
     * @param phoneNumber
     */
    private void getPhoneRegistStatusFromService(final String phoneNumber) {
        // Only the number is sent; the head code of the reply decides what happens next.
        JSONObject requestJsonBody = JsonUtils.makeJson("mobilenum", phoneNumber);

        HttpHelper.sendPost("checkphone", requestJsonBody, new HttpHelper.SuccessCallBack() {
            @Override
            public void onSuccess(ResponseInfo<String> responseResult) {
                int headStatusCode = JsonUtils.getHeadStatusCode(responseResult.result);

                // On 200 the countdown starts before the SMS request is even sent, and 201 shows
                // that the number is already registered.
                if (headStatusCode == 200) {
                    //开始倒数计时
                    mGetVerifyCode.setEnabled(false);
                    mGetVerifyCode.setBackgroundResource(R.drawable.get_check_code_pressed);
                    // The label runs one below the whole seconds left: a tick with 45500 ms left
                    // shows 45500/1000 - 1 = 44, i.e. "44s".
                    mCountDownTimer = new CountDownTimer(61 * 1000, 1000) {  // 倒计时61秒，一次1秒
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // When 1000 to 1999 ms remain, the value is 0, so this tick re-enables
                            // the button and resets its text and background. onFinish is empty, so
                            // this branch is what ends the countdown's visible effect.
                            if ((millisUntilFinished / 1000 - 1) == 0) {
                                mGetVerifyCode.setEnabled(true);
                                mGetVerifyCode.setText("获取验证码");
                                mGetVerifyCode.setBackgroundResource(R.drawable.get_check_code_default);
                            } else {
                                mGetVerifyCode.setText((millisUntilFinished / 1000 - 1) + "s");
                            }
                        }

                        @Override
                        public void onFinish() {
                        }
                    }.start();
                    // The SMS request goes out only after checkphone's 200, with the same number.
                    getVerifyCodeFromService(phoneNumber);
                } else if (headStatusCode == 201) {
                    ToastUtils.showSafeTost(UIUtils.getContext(), "该手机号已经注册");
                } else {
                    ToastUtils.showSafeTost(UIUtils.getContext(), JsonUtils.getMsg(responseResult.result));
                }
            }
        }, new HttpHelper.FailureCallBack() {
            @Override
            public void onFailure(HttpException e, String msg) {
                // On this failure no countdown has started, so the button stays enabled.
                ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils.getString(R.string.net_problem));
            }
        });
    }


    // 请求服务器发送验证码，206、207表示发送次数过多
    private void getVerifyCodeFromService(String phoneNumber) {
        // The number is the one checkphone checked.
        JSONObject requestJsonBody = JsonUtils.makeJson("mobile", phoneNumber, "type", "1");
        // Only 206, 207 and a network failure produce a message. 200 and any other code stay
        // silent.
        HttpHelper.sendPost("sendSms", requestJsonBody, new HttpHelper.SuccessCallBack() {
            @Override
            public void onSuccess(ResponseInfo<String> responseResult) {
                int headStatusCode = JsonUtils.getHeadStatusCode(responseResult.result);
                if (headStatusCode == 200) {
                    //发送成功，无需提示
                } else if (headStatusCode == 206) {
                    //一小时内不能发送超过3条短信
                    ToastUtils.showSafeTost(UIUtils.getContext(), "一小时内不能发送超过3条短信");
                } else if (headStatusCode == 207) {
                    //24小时内不能发送超过5条短信
                    ToastUtils.showSafeTost(UIUtils.getContext(), "24小时内不能发送超过5条短信");
                }
            }
        }, new HttpHelper.FailureCallBack() {
            @Override
            public void onFailure(HttpException e, String msg) {
                ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils.getString(R.string.net_problem));
                // No code was sent: the tick that ends the countdown gives the button back now.
                mCountDownTimer.cancel();
                // onTick(1000) gives 1000/1000 - 1 = 0, which takes the restore branch of the
                // timer's onTick.
                mCountDownTimer.onTick(1000);
            }
        });
    }


}
