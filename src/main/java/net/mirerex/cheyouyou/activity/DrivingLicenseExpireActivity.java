/*
 * Collects a driving-license type and first-issue date, can remember them on the device, and asks
 * the server when the license expires. The type comes from a popup of three fixed items and the
 * date from a date picker, and both land in TextViews that requestService later reads back.
 * Submitting validates the two texts, rejects a date after today, saves or clears the remembered
 * values, then posts "licenseDate". A 200 reply with a body pops up a dialog naming tip_date.
 * initData reads remembered values back into the form when the screen opens.
 */
package net.mirerex.cheyouyou.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.adapter.PopWindowAdapter;
import net.mirerex.cheyouyou.utils.CalenderUtils;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;
import net.mirerex.cheyouyou.view.MyPopupWindow;

import org.json.JSONException;
import org.json.JSONObject;

public class DrivingLicenseExpireActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTitleText;
    private ImageView mBack;
    private TextView mFirstGetLicenseDate;
    private CheckBox mRememberInfo;
    private Button mSubmit;
    private RelativeLayout mlicenseType;
    private ImageView mIv;
    private TextView mLicenseTypeResult;
    private List<String> mItems;
    private String mobileNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView assigns every view that initAnim and initData touch, so it has to run first.
        initView();
        initAnim();
        initData();
    }

    private void initView() {
        setContentView(R.layout.activity_driving_license_expire_remind);
        String itemText = getIntent().getStringExtra("title");
        mTitleText = (TextView) findViewById(R.id.title_text);
        mTitleText.setText(itemText);
        mBack = (ImageView) findViewById(R.id.title_left_btn);
        mFirstGetLicenseDate = (TextView) findViewById(R.id.first_get_license_date);
        mRememberInfo = (CheckBox) findViewById(R.id.remember_my_info);
        mSubmit = (Button) findViewById(R.id.btn_submit);
        mIv = (ImageView) findViewById(R.id.iv);
        mlicenseType = (RelativeLayout) findViewById(R.id.license_type);
        mLicenseTypeResult = (TextView) findViewById(R.id.tv_license_type);

        mFirstGetLicenseDate.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
        mlicenseType.setOnClickListener(this);

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrivingLicenseExpireActivity.this.finish();
            }
        });
    }

    private void initData() {
        // mobileNum is the leading argument of every SPUtils call that reads, writes or removes
        // the remembered license entries.
        mobileNum = (String) SPUtils.get(this, "mobile", "");
        mItems = new ArrayList<>();
        // The order here fixes popup positions 0 to 2, which the item listener in showPopWindow
        // uses as indexes into this list.
        mItems.add("A本");
        mItems.add("B本");
        mItems.add("C本");
        String mCarLicense = (String) SPUtils.get(mobileNum,this, "USER_LICENSE", "");
        String mFirstCardDate = (String) SPUtils.get(mobileNum,this, "USER_FIRST_CARD", "");
        // Both stored values must be non-empty for the form to be filled and the box checked. If
        // only one was stored, neither is shown.
        if (!TextUtils.isEmpty(mCarLicense) && mCarLicense != null
                && !TextUtils.isEmpty(mFirstCardDate) && mFirstCardDate != null
                ) {
            mLicenseTypeResult.setText(mCarLicense);
            mFirstGetLicenseDate.setText(mFirstCardDate);
            mRememberInfo.setChecked(true);
        } else {
            mRememberInfo.setChecked(false);
        }
    }

    private void initAnim() {
        // One Animation instance drives all three views, so they animate in step.
        Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.service_in_1);
        mFirstGetLicenseDate.startAnimation(animation1);
        mlicenseType.startAnimation(animation1);
        mRememberInfo.startAnimation(animation1);
        Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.service_in_2);
        mSubmit.startAnimation(animation2);
        Animation animation3 = AnimationUtils.loadAnimation(this, R.anim.service_img_in_alpha);
        mIv.startAnimation(animation3);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                requestService();
                break;
            case R.id.license_type:
                showPopWindow();
                break;
            case R.id.first_get_license_date:
                // Whatever text the picker leaves here is later parsed as yyyy-MM-dd by
                // CompareToDate.
                CalenderUtils.showDatePickerDialog(this, mFirstGetLicenseDate);
                break;
        }
    }

    /**
     * 信息本地化
     */
    private void write2Local() {
        // Runs only after validation and the date check pass. Submitting with the box unchecked
        // deletes values remembered earlier.
        if (mRememberInfo.isChecked()) {
            SPUtils.put(mobileNum,this, "USER_LICENSE", mLicenseTypeResult.getText().toString());
            SPUtils.put(mobileNum,this, "USER_FIRST_CARD", mFirstGetLicenseDate.getText().toString());
        } else {
            SPUtils.remove(mobileNum,this, "USER_LICENSE");
            SPUtils.remove(mobileNum,this, "USER_FIRST_CARD");
        }
    }


    /**
     * 显示驾照类型PopWindow
     */
    private void showPopWindow() {
        // The arrow turns when the popup opens and turns back in the dismiss listener below.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate_arrow);
        findViewById(R.id.arrow).startAnimation(animation);
        // The width matches the license type row so the popup lines up under it.
        MyPopupWindow popWindow = new MyPopupWindow(this, mlicenseType.getWidth(), WindowManager.LayoutParams.WRAP_CONTENT, mItems);
        popWindow.showAsDropDown(mlicenseType, 0, 0);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Animation animation = AnimationUtils.loadAnimation(DrivingLicenseExpireActivity.this, R.anim.rotate_reverse_arrow);
                mlicenseType.findViewById(R.id.arrow).startAnimation(animation);
            }
        });

        popWindow.setOnItemClickListener(new PopWindowAdapter.onItemClickListener() {
            @Override
            public void click(int position, View view) {
                mLicenseTypeResult.setText(mItems.get(position));
            }
        });
    }

    /**
     * A snapshot of the form taken at each submit. CompareToDate reads firstGetLicenseDate rather
     * than the TextView.
     */
    private String licenseTypeResult;
    private String firstGetLicenseDate;
    private boolean isRemember;

    /**
     * 提交驾照信息，获取到期提醒
     */
    private void requestService() {
        isRemember = mRememberInfo.isChecked();
        licenseTypeResult = mLicenseTypeResult.getText().toString().trim();
        firstGetLicenseDate = mFirstGetLicenseDate.getText().toString().trim();
        // Checks the both-empty case first so the user gets one combined message rather than only
        // the first missing field.
        if (TextUtils.isEmpty(licenseTypeResult) && TextUtils.isEmpty(firstGetLicenseDate)) {
            ToastUtils.showSafeTost(UIUtils.getContext(), "请选择驾照类型及初次领证日期");
        } else if (TextUtils.isEmpty(licenseTypeResult)) {
            ToastUtils.showSafeTost(UIUtils.getContext(), "请选择驾照类型");
        } else if (TextUtils.isEmpty(firstGetLicenseDate)) {
            ToastUtils.showSafeTost(UIUtils.getContext(), "请选择初次领证日期");
        } else {
            // When CompareToDate returns false, nothing is saved or sent. A future date gets a
            // toast, but an unparseable one only logs a stack trace.
            if(CompareToDate()){
                write2Local();
                DialogUtils.showProcessDialog(this, "加载中……");
                // getLicenceType maps the type text to "1", "2" or "3". message is "1" when the
                // remember box was checked, else "0".
                JSONObject requestJsonBody = JsonUtils.makeJson("date", firstGetLicenseDate,
                        "type", getLicenceType(licenseTypeResult), "token", (String) SPUtils.get(this, "token", ""), "message", isRemember ? "1" : "0");
                HttpHelper.sendPost("licenseDate", requestJsonBody, new HttpHelper.SuccessCallBack() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseResult) {
                        JSONObject deEncryptJson = JsonUtils.deEncryptJson(responseResult.result);
                        // The status code is read from the raw result, while the body comes from
                        // the decrypted JSON.
                        int code = JsonUtils.getHeadStatusCode(responseResult.result);
                        DialogUtils.dismissProcessDialog();
                        if (200 == code) {
                            // A 200 reply without a body only closes the progress dialog.
                            if (deEncryptJson.has("body")) {
                                parseData(deEncryptJson);
                            }
                        } else if (417 == code) {
                            // A 417 status opens DialogUtils' confirm dialog instead of a toast.
                            DialogUtils.showConfrimDialog(DrivingLicenseExpireActivity.this);
                        } else {
                            ToastUtils.showSafeTost(DrivingLicenseExpireActivity.this, JsonUtils.getMsg(responseResult.result));
                        }
                    }
                }, new HttpHelper.FailureCallBack() {
                    @Override
                    public void onFailure(HttpException e, String msg) {
                        DialogUtils.dismissProcessDialog();
                        ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils.getString(R.string.net_problem));
                    }
                });
            }

        }
    }

    /**
     * 比较日期
     */
    private boolean CompareToDate() {
        // SimpleDateFormat parses leniently by default, so "2020-13-01" rolls over to 2021-01-01
        // instead of failing. The parsed date is midnight, so today's date is not after now and
        // passes, while tomorrow's fails.
        boolean flag = true;
        long current = System.currentTimeMillis();
        Date currTime = new Date(current);
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd");
        try {
            Date license_date = sdf.parse(firstGetLicenseDate);
            if(license_date.after(currTime)){
                ToastUtils.showSafeTost(UIUtils.getContext(),"您输入的获取驾照日期不能超过当前日期");
                flag= false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            flag= false;
        }
        return flag;
    }

    /**
     * Maps the three popup labels to "1", "2" and "3". Any other text yields an empty string,
     * which is still sent.
     */
    private String getLicenceType(String licenseType) {
        String mTyoe = "";
        if ("A本".equals(licenseType)) {
            mTyoe = "1";
        } else if ("B本".equals(licenseType)) {
            mTyoe = "2";
        } else if ("C本".equals(licenseType)) {
            mTyoe = "3";
        }
        return mTyoe;
    }

    private void parseData(JSONObject deEncryptJson) {
        try {
            // A reply without body.tip_date throws JSONException here, which is caught and logged,
            // so no dialog appears.
            final String tip_date = deEncryptJson.getJSONObject("body").getString("tip_date");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View v = View.inflate(this, R.layout.dialog_remind, null);
            TextView mRemindContent = (TextView) v.findViewById(R.id.remind_content);
            mRemindContent.setText("尊敬的用户您好！您的驾照将在" + tip_date + "日到期,请您做好更换驾照的准备！");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setView(v);
            builder.create().show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the "jzdqtx" event to MobclickAgent every time this screen pauses, not only when
        // it closes.
        MobclickAgent.onEvent(this, "jzdqtx");
    }

}
