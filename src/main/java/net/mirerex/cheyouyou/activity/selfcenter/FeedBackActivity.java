/*
 * Collects free-text feedback of up to 150 characters and posts it, with the stored login token,
 * to the "feedback" endpoint. onCreate fills the shared title bar and attaches a watcher that
 * trims over-long input and updates the remaining-count label. It also wires the right-hand title
 * text to FeedBack. FeedBack checks connectivity and emptiness before sending; its callbacks
 * choose between the image toasts and a DialogUtils dialog based on the response's head status
 * code.
 */
package net.mirerex.cheyouyou.activity.selfcenter;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.activity.BaseActivity;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.NetUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;

import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity{
	/**
	 * Upper bound on feedback length, used both for trimming input and for the characters-left
	 * label.
	 */
	private static final int MAX_TEXT_COUNT = 150;
	private TextView mTitle;
	private ImageView mBack;
	private TextView mSubmit;
	private ImageView mIvRight;
	private TextView mTextLeft;
	private EditText mFeedbackContent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		
		/**
		 * 头标题实现
		 */
		mTitle = (TextView)findViewById(R.id.title_text);
		mTitle.setText("意见反馈");
		mTitle.setTextColor(Color.BLACK);
		mSubmit = (TextView)findViewById(R.id.title_right_text);
		mSubmit.setText("提交");
		mSubmit.setVisibility(View.VISIBLE);
		mBack = (ImageView)findViewById(R.id.title_left_btn);
		mBack.setImageResource(R.drawable.black_back_arrow_selector);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mIvRight = (ImageView)findViewById(R.id.title_right_btn);
		mIvRight.setVisibility(View.GONE);
		mTextLeft = (TextView)findViewById(R.id.text_left);
		mFeedbackContent = (EditText)findViewById(R.id.feedback_content);
		mFeedbackContent.addTextChangedListener(new TextWatcher() {
			// These counters live in the watcher and are recomputed on every change, so their
			// initial values matter only before the first edit.
			int textLeft=MAX_TEXT_COUNT;
			int textEntered = 0;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				textEntered = s.length();
				textLeft = MAX_TEXT_COUNT - textEntered;
				// Over-long input, such as a paste that makes 155 characters, is cut back to the
				// first 150; setText fires this watcher again with 150 characters, which takes the
				// else branch and shows 0 left.
				if (textEntered > MAX_TEXT_COUNT) {
					mFeedbackContent.setText(s.subSequence(0, MAX_TEXT_COUNT));
					Toast.makeText(FeedBackActivity.this, "超过字数限制", Toast.LENGTH_LONG).show();
					// The cursor position is the length of s minus the count of characters just
					// inserted.
					mFeedbackContent.setSelection(s.length()-count); 
				}else{
					// The label is refreshed only while within the limit; for example, 40
					// characters entered gives 110 left.
					mTextLeft.setText("还可输入" + textLeft + "个字");
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		mSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedBack();
			}
		});
	}
	protected void FeedBack() {
		// When offline, no request is built and only the network-problem string is toasted.
		if (NetUtils.isConnected(FeedBackActivity.this)) {
			String feedBackContent = mFeedbackContent.getText().toString();
				if (TextUtils.isEmpty(feedBackContent)) {
					Toast.makeText(FeedBackActivity.this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
				}else{
					// The token falls back to an empty string when none is saved, so the request
					// is still sent without one.
					JSONObject mFeedBackJson = JsonUtils.makeJson(
							"token", (String)SPUtils.get(FeedBackActivity.this, "token", ""),
							"content",feedBackContent);
					HttpHelper.sendPost("feedback", mFeedBackJson, new HttpHelper.SuccessCallBack() {
						@Override
						public void onSuccess(ResponseInfo<String> responseResult) {
							// Only the head status code of the JSON body decides the outcome: 200
							// shows the success image and closes the screen, 417 opens the
							// DialogUtils confirm dialog, and any other code leaves the screen as
							// it is with no message.
							int headStatusCode = JsonUtils.getHeadStatusCode(responseResult.result);
							if (200 == headStatusCode) {
								FeedBackActivity.this.showSuccessToast();
								FeedBackActivity.this.finish();							
							}else if(417 == headStatusCode){
								DialogUtils.showConfrimDialog(FeedBackActivity.this);
							}
							
						}
					}, new HttpHelper.FailureCallBack() {
						@Override
						public void onFailure(HttpException error, String msg) {
							// A transport failure keeps the screen open so the typed text can be
							// sent again.
							FeedBackActivity.this.showFaileToast();		
						}
					});
				}
		}else{
			ToastUtils.showSafeTost(FeedBackActivity.this, UIUtils.getResource().getString(R.string.net_problem));
		}
	}	
	
	/**
	 * Both toast methods show a centered long toast whose only view is an image, so they carry no
	 * text.
	 */
	protected void showFaileToast() {
		ImageView faileImageView = new ImageView(this);
		faileImageView.setImageResource(R.drawable.submit_fail);
		Toast faileToast = new Toast(this);
		faileToast.setView(faileImageView);
		faileToast.setDuration(Toast.LENGTH_LONG);
		faileToast.setGravity(Gravity.CENTER, 0, 0);
		faileToast.show();
	}
	
	protected void showSuccessToast() {
		ImageView successImageView = new ImageView(this);
		successImageView.setImageResource(R.drawable.submit_success);
		Toast sucessToast = new Toast(this);
		sucessToast.setView(successImageView);
		sucessToast.setDuration(Toast.LENGTH_LONG);
		sucessToast.setGravity(Gravity.CENTER, 0, 0 );
		sucessToast.show();
	}
}
