/*
 * Shows maintenance or oil-change appointment records in the R.id.list container, switched by two
 * text buttons that act as tabs. Each fragment is created on first use and kept in a field, and
 * every switch replaces the container's content with it. The selected button is made non-clickable
 * and restyled while the other becomes clickable, so tapping the current tab does nothing.
 * Maintenance records appear when the screen opens.
 */
package net.mirerex.cheyouyou.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.fragment.AppointmentChangeFragment;
import net.mirerex.cheyouyou.fragment.AppointmentMaintainFragment;

/**
 * 记录界面,包含了预约保养和预约换油的fragment.
 * 
 */
public class MaintainAppointmentRecordActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView mTitle;
	private ImageView mBack;
	private TextView mAppointmentMaintainButton;
	private TextView mAppointmentChangeButton;
	private AppointmentChangeFragment mAppointmentChangeRecord;
	private AppointmentMaintainFragment mAppointmentMaintainRecord;
	private FragmentManager mFragmentManager;
	private LinearLayout record;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		setContentView(R.layout.activity_maintain_record);
		mTitle = (TextView) findViewById(R.id.title_text);
		mBack = (ImageView) findViewById(R.id.title_left_btn);
		mAppointmentMaintainButton = (TextView) findViewById(R.id.appointment_maintain);
		mAppointmentChangeButton = (TextView) findViewById(R.id.appointment_change);
		record = (LinearLayout) findViewById(R.id.record);
		record.setBackgroundResource(R.drawable.maintain_shap);
		mTitle.setText("记录");
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mAppointmentMaintainButton.setClickable(false);
		mAppointmentMaintainButton.setOnClickListener(this);
		mAppointmentChangeButton.setOnClickListener(this);
		// The manager must be assigned before the first show call, which uses it to commit the
		// fragment transaction.
		mFragmentManager = getSupportFragmentManager();
		// 默认显示保养记录
		showAppointmentMaintainRecord();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.appointment_maintain:
			showAppointmentMaintainRecord();
			break;
		case R.id.appointment_change:
			showAppointmentChangeRecord();
			break;
		default:
			break;
		}
	}

	// 显示换油预约fragment list布局,按钮的选择状态
	private void showAppointmentChangeRecord() {
		// Kept across switches, so toggling back and forth reinstates the same fragment instance
		// instead of building a new one.
		if (mAppointmentChangeRecord == null) {
			mAppointmentChangeRecord = new AppointmentChangeFragment();
		}
		// Only the tab not on screen stays clickable, so onClick never replaces a fragment with
		// itself.
		mAppointmentMaintainButton.setClickable(true);
		mAppointmentChangeButton.setClickable(false);
		// replace removes whatever fragment sits in R.id.list before adding this one.
		mFragmentManager.beginTransaction()
				.replace(R.id.list, mAppointmentChangeRecord).commit();
		// Styling mirrors showAppointmentMaintainRecord. The unselected tab gets its default
		// background and white text, and the selected tab gets its selected background and the
		// primary record text color.
		mAppointmentMaintainButton
				.setBackgroundResource(R.drawable.maintain_record_bg_default);
		mAppointmentMaintainButton.setTextColor(getResources().getColor(
				R.color.white));
		mAppointmentChangeButton
				.setBackgroundResource(R.drawable.change_oil_record_bg_selected);
		mAppointmentChangeButton.setTextColor(getResources().getColor(
				R.color.record_text_color_primary));
	}

	// 显示保养预约记录fragment,按钮的选择状态.
	private void showAppointmentMaintainRecord() {
		if (mAppointmentMaintainRecord == null) {
			mAppointmentMaintainRecord = new AppointmentMaintainFragment();
		}
		// These are the reverse of showAppointmentChangeRecord's clickable states. initView sets
		// the first one before this call as well.
		mAppointmentMaintainButton.setClickable(false);
		mAppointmentChangeButton.setClickable(true);
		mFragmentManager.beginTransaction()
				.replace(R.id.list, mAppointmentMaintainRecord).commit();
		mAppointmentChangeButton
				.setBackgroundResource(R.drawable.change_oil_record_bg_default);
		mAppointmentChangeButton.setTextColor(getResources().getColor(
				R.color.white));
		mAppointmentMaintainButton
				.setBackgroundResource(R.drawable.maintain_record_bg_selected);
		mAppointmentMaintainButton.setTextColor(getResources().getColor(
				R.color.record_text_color_primary));
	}
}
