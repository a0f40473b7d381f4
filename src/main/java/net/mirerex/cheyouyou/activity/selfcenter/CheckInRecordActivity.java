/*
 * Shows the user's check-ins for one month as a grid of days, together with reward totals and a
 * rule hint. The month lives in the EditText as year-month text. onCreate fills it with the
 * current month, and the date picker overwrites it. getRecordFormService sends that text and the
 * stored token to "signManage". parseJson then turns the returned list into one entry per day, and
 * the entries go to CheckInRecordAdapter. A separate request to "uubRule" fills the hint total and
 * prize text once at startup.
 */
package net.mirerex.cheyouyou.activity.selfcenter;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.activity.BaseActivity;
import net.mirerex.cheyouyou.adapter.CheckInRecordAdapter;
import net.mirerex.cheyouyou.domain.CheckInRecrodInfo;
import net.mirerex.cheyouyou.utils.CalenderUtils;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckInRecordActivity extends BaseActivity {
    private TextView mTitle;
    private ImageView mBack;
    private RelativeLayout mCheckInDate;
    private GridView mRecordGridView;
    private EditText mCheckInMonth;
    private List<CheckInRecrodInfo> mRecrods;
    private TextView mUcoinCount;
    private TextView mHintUCoinCount;
    private TextView mHintPrize;
    /**
     * One formatter serves the initial month text, the picked month and so the "month" request
     * field and the adapter's month argument, so all of them share the yyyy-MM shape.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
    /**
     * Set once when the activity is created and never changed, so the date picker always opens on
     * that day.
     */
    private Calendar calendar = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_in_record);

        mTitle = (TextView) findViewById(R.id.title_text);
        mTitle.setText("签到记录");
        mTitle.setTextColor(Color.BLACK);
        mBack = (ImageView) findViewById(R.id.title_left_btn);
        mBack.setImageResource(R.drawable.black_back_arrow_selector);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mUcoinCount = (TextView) findViewById(R.id.u_coin_count);

        mCheckInMonth = (EditText) findViewById(R.id.check_in_month);
        mCheckInMonth.setText(format.format(new Date()));
        mCheckInDate = (RelativeLayout) findViewById(R.id.check_in_date);
        mHintUCoinCount = (TextView) findViewById(R.id.hint_u_coin_count);
        mHintPrize = (TextView) findViewById(R.id.prize_content);
        mCheckInDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog();
            }
        });
        mRecordGridView = (GridView) findViewById(R.id.check_in_records);
        getRecordFormService();

        getHintContentfromService();
    }

    private void getHintContentfromService() {
        JSONObject requestJsonBody = JsonUtils.makeJson();
        HttpHelper.sendPost("uubRule", requestJsonBody, new HttpHelper.SuccessCallBack() {
            @Override
            public void onSuccess(ResponseInfo<String> responseResult) {
                try {
                    // The body is decrypted and read before the status check. A response without a
                    // "body" object throws JSONException, which is only printed, and no toast is
                    // shown.
                    JSONObject bodyJson = JsonUtils.deEncryptJson(responseResult.result).getJSONObject("body");
                    if (HttpURLConnection.HTTP_OK == JsonUtils.getHeadStatusCode(responseResult.result)) {
                        // 成功
                        mHintUCoinCount.setText(bodyJson.getString("totalUub"));
                        mHintPrize.setText(bodyJson.getString("prize"));
                    } else {
                        // 失败
                        ToastUtils.showSafeTost(UIUtils.getContext(), JsonUtils.getMsg(responseResult.result));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new HttpHelper.FailureCallBack() {
            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }

    private void showDatePickerDialog() {
        // No date-set listener is passed; the custom positive button below reads the chosen date
        // instead.
        final DatePickerDialog datePickerDialog = new DatePickerDialog(CheckInRecordActivity.this, null, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setCanceledOnTouchOutside(false);
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    // Read from the picker itself: a calendar-mode picker has no calendar view.
                    DatePicker picker = datePickerDialog.getDatePicker();
                    Calendar picked = Calendar.getInstance();
                    picked.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                    // A future date is replaced by the current month, so the query never asks for
                    // a month after today's.
                    if (System.currentTimeMillis() >= picked.getTimeInMillis()) {
                        mCheckInMonth.setText(format.format(picked.getTime()));
                    } else {
                        mCheckInMonth.setText(format.format(new Date()));
                    }
                }

                // The reload runs on every positive press, even when the chosen date fell back to
                // the current month.
                getRecordFormService();
            }
        });
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        datePickerDialog.show();
    }

    private void getRecordFormService() {
        // The token defaults to an empty string when none is stored.
        JSONObject requestJsonBody = JsonUtils.makeJson("token", (String) SPUtils.get(CheckInRecordActivity.this, "token", ""),
                "month", mCheckInMonth.getText().toString());
        HttpHelper.sendPost("signManage", requestJsonBody, new HttpHelper.SuccessCallBack() {
            @Override
            public void onSuccess(ResponseInfo<String> responseResult) {
                try {
                    int headStatusCode = JsonUtils.getHeadStatusCode(responseResult.result);
                    if (HttpURLConnection.HTTP_OK == headStatusCode) {
                        JSONObject bodyJson = JsonUtils.deEncryptJson(responseResult.result).getJSONObject("body");
                        // 成功
                        mUcoinCount.setText(bodyJson.getString("sign_uub"));
                        mRecrods = parseJson(bodyJson);
                        mRecordGridView.setAdapter(new CheckInRecordAdapter(CheckInRecordActivity.this,
                                mRecrods, mCheckInMonth.getText().toString()));
                    } else if (417 == headStatusCode) {
                        DialogUtils.showConfrimDialog(CheckInRecordActivity.this);
                    } else {
                        // 失败
                        ToastUtils.showSafeTost(UIUtils.getContext(), JsonUtils.getMsg(responseResult.result));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new HttpHelper.FailureCallBack() {
            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtils.showSafeTost(UIUtils.getContext(), "获取签到记录失败,请重试");
            }
        });
    }

    /**
     * Builds one CheckInRecrodInfo per day shown, from day 1 up to getCurrentMonthDay. A day is
     * marked checked when any list entry's S_TIME has that day as its third dash-separated part.
     * For example, a part of "05" gives 5 - 1 = 4, so index 4 (the 5th) is checked. If the JSON
     * throws partway through, the days built so far are returned, and a missing "list" gives an
     * empty list.
     */
    private List<CheckInRecrodInfo> parseJson(JSONObject bodyJson) {
        List<CheckInRecrodInfo> records = new ArrayList<>();
        int monthDay = getCurrentMonthDay(mCheckInMonth.getText().toString());
        JSONArray recordArray;
        try {
            recordArray = bodyJson.getJSONArray("list");
            for (int i = 0; i < monthDay; i++) {
                CheckInRecrodInfo info = new CheckInRecrodInfo();
                for (int j = 0; j < recordArray.length(); j++) {
                    if (i == Integer.parseInt(recordArray.getJSONObject(j).getString("S_TIME").split("-")[2]) - 1) {
                        info.setIsChecked(true);
                        break;
                    }
                }
                records.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return records;
    }

    /**
     * Calendar.MONTH is zero-based, so 1 is added before comparing with the month from
     * CalenderUtils.getMonth. For the current month the count stops at today. On the 12th it
     * returns 12, so the grid has 12 cells. Any other month uses the full day count from
     * CalenderUtils.getDaysofMonth.
     */
    private int getCurrentMonthDay(String date) {
        int month;
        int year;
        month = CalenderUtils.getMonth(date);
        year = CalenderUtils.getYear(date);

        if (month == Calendar.getInstance().get(Calendar.MONTH) + 1
                && year == Calendar.getInstance().get(Calendar.YEAR)) {
            return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        } else {
            return CalenderUtils.getDaysofMonth(CalenderUtils.getYear(date), CalenderUtils.getMonth(date));
        }

    }
}
