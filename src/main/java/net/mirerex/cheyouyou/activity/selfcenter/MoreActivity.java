/*
 * Settings menu screen whose rows open the help, feedback and about screens, call a support
 * number, or log out. The activity itself is the click listener for all five rows. onClick either
 * stores a target in the shared mIntent field and starts it, or hands off to showCallDialog or
 * showConfrimDialog. Logging out posts the stored token to the "logout" endpoint; on any
 * successful response it clears user caches and returns RESULT_OK to the caller before finishing.
 */
package net.mirerex.cheyouyou.activity.selfcenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.activity.BaseActivity;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;

import org.json.JSONObject;

public class MoreActivity extends BaseActivity implements android.view.View.OnClickListener{
	private RelativeLayout mUsualQuestion;
	private RelativeLayout mFeedBack;
	private RelativeLayout mAbout;
	private RelativeLayout mContact;
	private TextView mPhoneNumber;
	private TextView mLogout;
	private TextView mTitle;
	private ImageView mBack;
	/**
	 * Set when the call dialog opens and read later by its confirm button, so the number dialed is
	 * the one shown in the dialog.
	 */
	private String phoneNumber;
	/**
	 * Shared between the switch and the launch step below; it is null except during a single
	 * onClick call.
	 */
	private Intent mIntent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		mTitle = (TextView)findViewById(R.id.title_text);
		mBack = (ImageView)findViewById(R.id.title_left_btn);	
		mTitle.setText("更多");
		mTitle.setTextColor(Color.BLACK);
		mBack.setImageResource(R.drawable.black_back_arrow_selector);
		mUsualQuestion = (RelativeLayout)findViewById(R.id.usual_question);
		mFeedBack = (RelativeLayout)findViewById(R.id.feed_back);
		mAbout = (RelativeLayout)findViewById(R.id.about);
		mLogout = (TextView)findViewById(R.id.logout);
		mContact = (RelativeLayout)findViewById(R.id.kefu);
		mPhoneNumber = (TextView)findViewById(R.id.phone_number);
		mUsualQuestion.setOnClickListener(this);
		mFeedBack.setOnClickListener(this);
		mAbout.setOnClickListener(this);
		mLogout.setOnClickListener(this);
		mContact.setOnClickListener(this);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	public void onClick(View v) {
		// Help, feedback and about set mIntent; the support and logout rows open dialogs and leave
		// it null, so nothing is launched for them.
		switch(v.getId()){
		case R.id.usual_question:
			mIntent = new Intent(this, UsualQuestionsActivity.class);
			// The help screen receives its page address as an extra rather than loading a fixed
			// page.
			mIntent.putExtra("usual_questions_url","http://api.carhelp.example/api/help.html");
			break;
		case R.id.feed_back:
			mIntent = new Intent(MoreActivity.this, FeedBackActivity.class);
			break;
		case R.id.about:
			mIntent = new Intent(MoreActivity.this, AboutActivity.class);
			break;
		case R.id.kefu:
			showCallDialog();
			break;
		case R.id.logout:
			showConfrimDialog();
			break;
		}
		if (mIntent != null) {
			startActivity(mIntent);
			// Clearing the field keeps a later dialog-only click from relaunching the previous
			// screen.
			mIntent = null;
		}
	}
	private void showCallDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MoreActivity.this);
		View v = View.inflate(this, R.layout.dialog_remind, null);
		TextView mRemindContent = (TextView) v.findViewById(R.id.remind_content);
		// The number comes from the on-screen text, trimmed, so changing that label changes the
		// number that is called.
		phoneNumber = mPhoneNumber.getText().toString().trim();
		mRemindContent.setText(phoneNumber);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// ACTION_CALL dials directly without the dialer asking for confirmation, which on
				// Android requires the CALL_PHONE permission.
				Intent callIntent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phoneNumber));
				startActivity(callIntent);
			}
		});
		builder.setNegativeButton("取消", null);
		builder.setView(v);
		builder.create().show();
	}
	
	private void showConfrimDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MoreActivity.this);
		View v = View.inflate(this, R.layout.dialog_remind, null);
		TextView mRemindContent = (TextView) v.findViewById(R.id.remind_content);
		mRemindContent.setText("确定退出当前账号？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The progress dialog stays up until one of the two callbacks dismisses it.
				DialogUtils.showProcessDialog(MoreActivity.this, "");
				JSONObject requestJsonBody = JsonUtils.makeJson(
						"token", (String)SPUtils.get(UIUtils.getContext(), "token", ""));
				HttpHelper.sendPost("logout", requestJsonBody, new HttpHelper.SuccessCallBack() {	//退出登陆		
					@Override	
					public void onSuccess(ResponseInfo<String> responseResult) {
						DialogUtils.dismissProcessDialog();
						DialogUtils.clearUserRelatedCache();
						// RESULT_OK tells the launching activity, when it started this one for a
						// result, that the user signed out.
						setResult(RESULT_OK);
						finish();
					}
				}, new HttpHelper.FailureCallBack() {
					@Override
					public void onFailure(HttpException error, String msg) {
						DialogUtils.dismissProcessDialog();
						// On failure the stored login data is kept and the menu stays open.
						ToastUtils.showSafeTost(UIUtils.getContext(),UIUtils.getResource().getString(R.string.net_problem));
					}
				});
			}
		});
		builder.setNegativeButton("取消", null);
		builder.setView(v);
		builder.create().show();
	}
}
