/*
 * Shows the user's saved oil cards fetched from the "oilManage" endpoint, returns a picked card to
 * the caller and lets the user add a new card number. initView binds the views and attaches a
 * TextWatcher that changes the input's length limit, hint and company logo according to the typed
 * prefix, then starts the list request. The list and add responses are both parsed by parseJson
 * into mOilCardList, which backs a freshly built OilCardListViewAdapter. After an add, each
 * default card is also written to SPUtils preferences. Tapping a row returns result code 1 with
 * the card's number, id and type, then closes the screen.
 */
package net.mirerex.cheyouyou.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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
import net.mirerex.cheyouyou.adapter.OilCardListViewAdapter;
import net.mirerex.cheyouyou.domain.OilCardInfo;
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
 * 功能介绍：油卡管理
 */
public class OilCardManagmentActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener {

    private SwipeListView mListView;
    private ImageView mBack;
    private TextView mTitle;
    private ImageButton mRetry;
    private ProgressBar mProgressBar;
    private LinearLayout mRequestInfo, mNoRecord, mAddBtn, mWarnMessage;
    /**
     * Replaced as a whole on every successful list or add response; parseJson puts default cards
     * at the front.
     */
    private List<OilCardInfo> mOilCardList;
    private EditText mInputOilcard;
    private ImageView mAddOilcard, OilCompanyLogo;
    private TextView mCarLength, OilCompanyName, mFailInfo;
    private boolean isFormat = false;
    /**
     * Rebuilt on each successful response rather than updated in place.
     */
    private OilCardListViewAdapter mOilCardAdpter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView also sends the list request, so every call to it fetches the cards again.
        initView();
    }

    private void initView() {
        // Because the layout is inflated here, the retry button (which calls initView) inflates a
        // new layout and rebinds every view and listener before fetching again.
        setContentView(R.layout.activity_oilcard_management);
        mListView = (SwipeListView) findViewById(R.id.list);
        mListView.setOnItemClickListener(this);
        mTitle = (TextView) findViewById(R.id.title_text);
        mBack = (ImageView) findViewById(R.id.title_left_btn);
        mInputOilcard = (EditText) findViewById(R.id.input);
        mAddOilcard = (ImageView) findViewById(R.id.add_oilcard);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mRequestInfo = (LinearLayout) findViewById(R.id.request_info);
        mNoRecord = (LinearLayout) findViewById(R.id.no_record);
        mAddBtn = (LinearLayout) findViewById(R.id.add_btn);
        mRetry = (ImageButton) findViewById(R.id.retry);
        OilCompanyName = (TextView) findViewById(R.id.oil_company_name);
        OilCompanyLogo = (ImageView) findViewById(R.id.oil_company_logo);
        mAddOilcard.setOnClickListener(this);

        mTitle.setText("油卡管理");
        mTitle.setTextColor(Color.BLACK);
        mWarnMessage = (LinearLayout) findViewById(R.id.warn_message);
        mBack.setImageResource(R.drawable.black_back_arrow_selector);
        mAddBtn.setOnClickListener(this);
        mCarLength = (TextView) findViewById(R.id.car_length);
        mFailInfo = (TextView) findViewById(R.id.query_fail_info);
        // Starts hidden; beforeTextChanged makes it visible on the first edit.
        mCarLength.setVisibility(View.GONE);
        // beforeTextChanged clears the "complete number" views, then onTextChanged shows them
        // again only if the new text is a recognised full card number.
        mInputOilcard.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Reads the field's trimmed text instead of s, so surrounding spaces never count
                // toward the 16 or 19 digit checks.
                String mOilcard = mInputOilcard.getText().toString().trim();
                if (TextUtils.isEmpty(mOilcard)) {
                    mCarLength.setVisibility(View.INVISIBLE);
                }

                if (!(mOilcard.startsWith("1") && mOilcard.startsWith("9"))) {
                    mCarLength.setVisibility(View.INVISIBLE);
                    if (mOilcard.length() == 19)
                        mFailInfo.setVisibility(View.VISIBLE);
                } else {
                    if (mOilcard.length() == 19)
                        mFailInfo.setVisibility(View.GONE);
                }

                // Prefix "100011" is treated as a 中石化 card of 19 digits: input is capped at 19,
                // and at exactly 19 digits the warning, the add icon with its check image, the
                // logo and the company name are shown.
                if (mOilcard.startsWith("100011")) {
                    mCarLength.setVisibility(View.VISIBLE);
                    mCarLength.setText("请输入19位卡号");
                    if (mOilcard.length() >= 0)
                        mCarLength.setVisibility(View.GONE);
                    if (mOilcard.startsWith("100011")) {
                        mCarLength.setVisibility(View.VISIBLE);
                        mCarLength.setText("请输入19位卡号");
                        // setFilters replaces any earlier filter, so the cap set by the last
                        // matching branch wins; typing a leading "9" instead moves the cap to 16.
                        mInputOilcard.setFilters(new InputFilter[]{new InputFilter.LengthFilter(19)});
                        if (mOilcard.length() == 19) {
                            mWarnMessage.setVisibility(View.VISIBLE);
                            mAddOilcard.setVisibility(View.VISIBLE);
                            mCarLength.setVisibility(View.INVISIBLE);
                            mFailInfo.setVisibility(View.GONE);
                            mAddOilcard.setImageResource(R.drawable.icon_oil_card_right);
                            OilCompanyLogo.setImageResource(R.drawable.logo_zhong_shi_hua);
                            OilCompanyName.setText("中石化");

                        }
                    }
                }

                // Six digits without the "100011" prefix shows the failure text and caps input at
                // 6. For example, after "100012" no more digits can be typed, but deleting back to
                // "10001" restores the 19 cap so "100011" can still be entered.
                if (!mOilcard.startsWith("100011") && mOilcard.length() == 6) {
                    mFailInfo.setVisibility(View.VISIBLE);
                    mInputOilcard.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                } else if (mOilcard.equals("10001")) {
                    mInputOilcard.setFilters(new InputFilter[]{new InputFilter.LengthFilter(19)});
                }

                //中石油
                if (mOilcard.startsWith("9")) {
                    mFailInfo.setVisibility(View.GONE);
                }
                if (mOilcard.startsWith("9")) {
                    mCarLength.setVisibility(View.VISIBLE);
                    mCarLength.setText("请输入16位卡号");
                    if (mOilcard.length() >= 0)
                        mCarLength.setVisibility(View.INVISIBLE);
                    if (mOilcard.startsWith("9")) {
                        mCarLength.setVisibility(View.VISIBLE);
                        mCarLength.setText("请输入16位卡号");
                        mInputOilcard.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                        if (mOilcard.length() == 16) {
                            mCarLength.setVisibility(View.INVISIBLE);
                            mWarnMessage.setVisibility(View.VISIBLE);
                            mAddOilcard.setVisibility(View.VISIBLE);
                            OilCompanyLogo.setImageResource(R.drawable.logo_zhong_shi_you);
                            OilCompanyName.setText("中石油");
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Runs before every edit. If the old text was non-empty, the confirmation views
                // and failure text are hidden so a stale result never stays on screen after the
                // number changes.
                mCarLength.setVisibility(View.VISIBLE);
                if (s.length() > 0) {
                    mWarnMessage.setVisibility(View.GONE);
                    mAddOilcard.setVisibility(View.INVISIBLE);
                    mFailInfo.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Sent only after all views are bound, because both callbacks change their visibility.
        getOilCardInfo();
    }

    /**
     * Inserts a space after each group of four digits except a group that ends the string:
     * "1234567890123456" becomes "1234 5678 9012 3456", and a 19-digit number ends with a
     * three-digit group.
     */
    private String formatCardNumber(String oilCarNumber) {
        return oilCarNumber.replaceAll("\\d{4}(?!$)", "$0 ");
    }

    /**
     * Sends the stored token (empty string if none is saved) with actions "list". The response
     * arrives through HttpHelper callbacks.
     */
    private void getOilCardInfo() {
        JSONObject requestJsonBody = JsonUtils.makeJson("token",
                (String) SPUtils.get(this, "token", ""), "actions", "list");
        HttpHelper.sendPost("oilManage", requestJsonBody,
                new HttpHelper.SuccessCallBack() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseResult) {
                        try {
                            mProgressBar.setVisibility(View.GONE);
                            // The status comes from the response head: 200 parses the cards, 417
                            // shows the confirm dialog, and any other value toasts the server's
                            // message.
                            int statusCode = JsonUtils
                                    .getHeadStatusCode(responseResult.result);
                            if (200 == statusCode) {
                                mOilCardList = parseJson(responseResult.result);
                                // parseJson never returns null, so an empty result shows the
                                // no-record panel and a non-empty one shows the list.
                                if (mOilCardList != null && mOilCardList.size() > 0) {
                                    mListView.setVisibility(View.VISIBLE);
                                    mOilCardAdpter = new OilCardListViewAdapter(
                                            OilCardManagmentActivity.this, mOilCardList);
                                    mListView.setAdapter(mOilCardAdpter);
                                }else if (mOilCardList != null && mOilCardList.size() == 0){
                                    showNoRecod();
                                }
                            } else if (417 == statusCode) {
                                DialogUtils.showConfrimDialog(OilCardManagmentActivity.this);
                            } else {
                                ToastUtils.showSafeTost(UIUtils.getContext(),
                                        JsonUtils.getMsg(responseResult.result));
                            }
                        } catch (Exception e) {
                            // The progress bar is hidden before parsing, so a parse exception only
                            // leaves the previous content on screen.
                            e.printStackTrace();
                        }
                    }

                }, new HttpHelper.FailureCallBack() {

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        mProgressBar.setVisibility(View.GONE);
                        // On network failure the request-info panel appears, and its retry button
                        // calls initView, which rebuilds the screen and requests the list again.
                        mRequestInfo.setVisibility(View.VISIBLE);
                        mRetry.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                initView();
                            }
                        });
                    }
                });
    }

    public void showNoRecod() {
        mNoRecord.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }

    public void showRecod() {
        mNoRecord.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }

    /**
     * Decrypts the response with JsonUtils.deEncryptJson and reads body.info. A default card is
     * inserted at index 0, so with several defaults the last one read ends up first. On a
     * JSONException it returns the cards parsed so far, possibly none.
     */
    protected List<OilCardInfo> parseJson(String result) {
        List<OilCardInfo> list = new ArrayList<>();
        JSONObject object = JsonUtils.deEncryptJson(result);
        try {
            JSONArray cardArray = object.getJSONObject("body").getJSONArray(
                    "info");
            for (int i = 0; i < cardArray.length(); i++) {
                JSONObject infoJson = cardArray.getJSONObject(i);
                OilCardInfo info = new OilCardInfo();
                info.setOilType(infoJson.getString("OIL_TYPE"));
                info.setOilCarId(infoJson.getString("O_ID"));
                info.setOilCardNum(infoJson.getString("O_NUM"));
                info.setDefault(infoJson.getString("U_STATUS"));
                if (info.isDefault())
                    list.add(0, info);
                else
                    list.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The item comes from the list view, so the position maps through the adapter currently
        // set.
        OilCardInfo info = (OilCardInfo) mListView.getItemAtPosition(position);
        // Reuses the launching intent as the result, so the caller gets back its original extras
        // plus the three added here.
        Intent intent = getIntent();
        intent.putExtra("oil_card", info.getOilCardNum());
        intent.putExtra("oil_card_id", info.getOilCarId());
        intent.putExtra("oil_company_name", info.getOilType());
        // The result code is 1, not RESULT_OK, so callers must compare against 1.
        setResult(1, intent);
        finish();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_btn:
                String mOilcard = mInputOilcard.getText().toString().trim();
                // Only the length and digits-only checks gate submission, regardless of prefix:
                // "1234567890123456" passes even though the watcher recognised no company for it.
                if ((mOilcard.length() == 16 || mOilcard.length() == 19)&&
                        mOilcard.matches("[0-9]+")) {
                    DialogUtils.showProcessDialog(this, "提交中...");
                    // The process dialog is dismissed in both the success and failure callbacks of
                    // addOilCard.
                    addOilCard(mOilcard);
                } else {

                    ToastUtils.showSafeTost(this, "请输入正确的油卡号");
                }
                break;
        }
    }

    /**
     * Posts the number under "carNum" with actions "add". A 200 response carries the full card
     * list, which is parsed exactly like the list request.
     */
    private void addOilCard(final String oilCardNumber) {
        JSONObject requestJsonBody = JsonUtils.makeJson("token",
                (String) SPUtils.get(this, "token", ""), "actions", "add",
                "carNum", oilCardNumber);

        HttpHelper.sendPost("oilManage", requestJsonBody,
                new HttpHelper.SuccessCallBack() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseResult) {
                        DialogUtils.dismissProcessDialog();
                        int statusCode = JsonUtils.getHeadStatusCode(responseResult.result);
                        if (statusCode == 200) {
                            mOilCardList = parseJson(responseResult.result);
                            // Stores the default card before the adapter is rebuilt, so the
                            // preferences reflect the list returned by this add.
                            saveDefaultOilCard(mOilCardList);
                            if (mOilCardList != null&&mOilCardList.size()>=0) {
                                mOilCardAdpter = new OilCardListViewAdapter(OilCardManagmentActivity.this, mOilCardList);
                                mListView.setAdapter(mOilCardAdpter);
                                mListView.setVisibility(View.VISIBLE);
                                // Hides the no-record panel, which may be showing if the list was
                                // empty before this add.
                                showRecod();
                                mCarLength.setVisibility(View.INVISIBLE);
                                mAddOilcard.setVisibility(View.INVISIBLE);
                                mWarnMessage.setVisibility(View.GONE);
                                // setText fires the TextWatcher again with empty text, which
                                // resets the hint views.
                                mInputOilcard.setText("");
                                ToastUtils.showSafeTost(UIUtils.getContext(),"添加成功");
                            }

                        } else if (417 == statusCode) {
                            DialogUtils.showConfrimDialog(OilCardManagmentActivity.this);
                        } else {
                            ToastUtils.showSafeTost(UIUtils.getContext(), JsonUtils.getMsg(responseResult.result));
                        }
                    }
                }, new HttpHelper.FailureCallBack() {

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        DialogUtils.dismissProcessDialog();
                        ToastUtils.showSafeTost(
                                UIUtils.getContext(),
                                UIUtils.getResource().getString(R.string.net_problem));
                    }
                });
    }

    /**
     * For each default card, writes the number, id and type under "num", "num_id" and "num_type";
     * if several cards are default, the last one overwrites the rest.
     */
    private void saveDefaultOilCard(List<OilCardInfo> mOilCardList) {
        for (OilCardInfo info : mOilCardList) {
            if (info.isDefault()) {
                SPUtils.put(UIUtils.getContext(), "num",
                        info.getOilCardNum());
                SPUtils.put(UIUtils.getContext(), "num_id",
                        info.getOilCarId());
                SPUtils.put(UIUtils.getContext(), "num_type",
                        info.getOilType());
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

    }
}
