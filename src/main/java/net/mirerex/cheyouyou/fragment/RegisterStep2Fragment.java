/*
 * Collects the profile for step 2 of registration: name, gender from a popup list, car type from
 * SelectCarTypeBrandActivity, purchase date from a date picker, and car number. The skip text
 * moves on at once through RegisterActivity.switchPage(2) without any request. The register button
 * first requires all five fields, then posts editUser with the token saved by step 1. On a 200
 * reply it writes the profile and car details to SPUtils and moves on the same way; any other
 * reply or a network failure keeps the user here with a toast.
 */
package net.mirerex.cheyouyou.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.activity.RegisterActivity;
import net.mirerex.cheyouyou.activity.SelectCarTypeBrandActivity;
import net.mirerex.cheyouyou.adapter.PopWindowAdapter;
import net.mirerex.cheyouyou.domain.PaiLiangInfo;
import net.mirerex.cheyouyou.utils.CalenderUtils;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;
import net.mirerex.cheyouyou.view.MyPopupWindow;

import org.json.JSONObject;

public class RegisterStep2Fragment extends BaseFragment implements View.OnClickListener {
    private ImageView mBack;
    private ImageView mIvRight;
    private TextView mSkipThisStep;
    private EditText mUserName;
    private TextView mPurchaseDate;
    private TextView mGender;
    private EditText mCarNumber;
    private Button mRegister;
    private static final int PAGE_NUM = 2;

    private TextView mTitle;
    private RelativeLayout mGenderLayout;
    private TextView mCarType;
    private RelativeLayout mCarTypeLayout;
    /**
     * Filled only by onActivityResult from the car picker's extras; until then these stay null or
     * 0.
     */
    private String carBrand;
    private int mCarTypeId;
    /**
     * When this is null, the car brand, model and displacement entries are left out of the local
     * save, though the request still sends mCarTypeId.
     */
    private PaiLiangInfo paiLiangInfo;
    private String carBrandLogoUrl;

    private String carPaiLiang;

    @Override
    protected View initView(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.fragment_register_step_2, null);
        mTitle = (TextView) v.findViewById(R.id.title_text);
        mTitle.setText("完善个人信息");
        mTitle.setTextColor(Color.WHITE);
        mBack = (ImageView) v.findViewById(R.id.title_left_btn);
        // Step 2 shows no back arrow, and the right side of the title shows a skip text instead of
        // an icon.
        mBack.setVisibility(View.INVISIBLE);
        mIvRight = (ImageView) v.findViewById(R.id.title_right_btn);
        mIvRight.setVisibility(View.GONE);
        mSkipThisStep = (TextView) v.findViewById(R.id.title_right_text);
        mSkipThisStep.setText("跳过");
        mSkipThisStep.setTextColor(Color.WHITE);
        mSkipThisStep.setVisibility(View.VISIBLE);
        mSkipThisStep.setOnClickListener(this);

        mUserName = (EditText) v.findViewById(R.id.user_name);
        mPurchaseDate = (TextView) v.findViewById(R.id.purchase_date);
        mGender = (TextView) v.findViewById(R.id.gender);
        mGenderLayout = (RelativeLayout) v.findViewById(R.id.rl_gender);
        mCarTypeLayout = (RelativeLayout) v.findViewById(R.id.rl_car_type);
        mCarNumber = (EditText) v.findViewById(R.id.car_number);
        mRegister = (Button) v.findViewById(R.id.register);
        mCarType = (TextView) v.findViewById(R.id.car_type);

        // The purchase date is a TextView, so it gets its text only through the date picker.
        mPurchaseDate.setOnClickListener(this);
        mGenderLayout.setOnClickListener(this);
        mCarTypeLayout.setOnClickListener(this);
        mRegister.setOnClickListener(this);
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
            case R.id.title_right_text:
                // Skip and register both go through switchPage, which branches on the view id.
                switchPage(PAGE_NUM, R.id.title_right_text);
                break;
            case R.id.rl_car_type:
                selectCarType();
                break;
            case R.id.rl_gender:
                // The chosen gender string is written into mGender, and the request later maps
                // only the exact text 男 to M.
                showPopwindow(mGenderLayout, UIUtils.getResource().getStringArray(R.array.gender), mGender);
                break;
            case R.id.purchase_date:
                showDatePicker();
                break;
            case R.id.register:
                switchPage(PAGE_NUM, R.id.register);
                break;
        }

    }

    private void selectCarType() {
        Intent intent = new Intent(getActivity(), SelectCarTypeBrandActivity.class);
        // onActivityResult does not check request code 0 and reacts to any result that carries
        // data.
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without data nothing changes, so an earlier choice survives.
        if (data != null) {
            mCarType.setText(data.getStringExtra("car_model"));
            carBrand = data.getStringExtra("car_brand");
            carPaiLiang = data.getStringExtra("car_pailiang");
            carBrandLogoUrl = data.getStringExtra("car_brand_logo_url");
            // A missing car_model_id gives 0, which editUser then sends as "0".
            mCarTypeId = data.getIntExtra("car_model_id", 0);
            paiLiangInfo = (PaiLiangInfo) data.getSerializableExtra("pailiang_info");
        }
    }

    /*显示日期Dialog*/
    private void showDatePicker() {
        // mPurchaseDate is handed to CalenderUtils; its text is what editUser sends and
        // saveUserInfo stores.
        CalenderUtils.showDatePickerDialog(getActivity(), mPurchaseDate);
    }

    private void switchPage(final int currentPage, final int viewId) {
        // Skip moves on without a request and stores nothing locally.
        if (viewId == R.id.title_right_text) {
            // 跳过
            ((RegisterActivity) getActivity()).switchPage(currentPage);
        } else if (viewId == R.id.register && !checkValideInfo()) {
            //判断是否填写完整
            ToastUtils.showSafeTost(UIUtils.getContext(), "请填写完整的信息");
        } else {
            // With the two callers in onClick, this branch is reached only from the register
            // button once all five fields are filled. The dialog is dismissed by either callback.
            DialogUtils.showProcessDialog(getActivity(), "提交中...");

            // Gender is sent as M for exactly 男 and as F for any other text, and the token
            // defaults to an empty string if step 1 stored none. The name is trimmed, but the date
            // and car number are sent as displayed.
            JSONObject requestJsonBody = JsonUtils.makeJson("token", (String) SPUtils.get(UIUtils.getContext(), "token", ""),
                    "name", mUserName.getText().toString().trim(), "gender", "男".equals(mGender.getText().toString()) ? "M" : "F",
                    "car_model_id", mCarTypeId + "", "buy_car_date", mPurchaseDate.getText().toString(), "car_num", mCarNumber.getText().toString());

            HttpHelper.sendPost("editUser", requestJsonBody, new HttpHelper.SuccessCallBack() {
                @Override
                public void onSuccess(ResponseInfo<String> responseResult) {
                    DialogUtils.dismissProcessDialog();
                    int headStatusCode = JsonUtils.getHeadStatusCode(responseResult.result);

                    // Only a 200 reply stores anything locally; on other codes the server message
                    // is shown and the fields stay filled for another try.
                    if (headStatusCode == 200) {
                        //保存车的排量
                        if (paiLiangInfo != null) {
                            SPUtils.put(UIUtils.getContext(), "car_pailiang", paiLiangInfo.getPailiang());
                        }
                        // 更新本地存储的user信息
                        saveUserInfo();
                        ((RegisterActivity) getActivity()).switchPage(currentPage);
                    } else {
                        //提交失败
                        ToastUtils.showSafeTost(UIUtils.getContext(), JsonUtils.getMsg(responseResult.result));
                    }
                }
            }, new HttpHelper.FailureCallBack() {
                @Override
                public void onFailure(HttpException e, String msg) {
                    DialogUtils.dismissProcessDialog();
                    ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils.getResource().getString(R.string.net_problem));
                }
            });
        }
    }

    private boolean checkValideInfo() {
        // All five visible values must be non-empty after trimming; the car type becomes non-empty
        // only after the picker returns data.
        return !TextUtils.isEmpty(mUserName.getText().toString().trim()) && !TextUtils.isEmpty(mGender.getText().toString().trim())
                && !TextUtils.isEmpty(mCarType.getText().toString().trim()) && !TextUtils.isEmpty(mPurchaseDate.getText().toString().trim())
                && !TextUtils.isEmpty(mCarNumber.getText().toString().trim());
    }

    /**
     * 展示PopWindow
     *
     * @param view        点击的控件
     * @param items       PopWindow的列表内容
     * @param contentView PopWindow 点击的item赋给这个控件
     */
    private void showPopwindow(View view, final String[] items, final TextView contentView) {
        // The popup is as wide as the tapped row and wraps its height, dropping down directly
        // beneath the row.
        MyPopupWindow popupWindow = new MyPopupWindow(getActivity(), view.getWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT, items);
        // 显示PopWindow
        popupWindow.showAsDropDown(view, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        //为PopWindow设置点击事件
        popupWindow.setOnItemClickListener(new PopWindowAdapter.onItemClickListener() {
            @Override
            public void click(int position, View view) {
                // position indexes the same array the popup was built from, so it maps straight to
                // the tapped label.
                contentView.setText(items[position]);
            }
        });
    }

    /**
     * Stores the displayed gender text, not the M/F code sent to the server.
     */
    protected void saveUserInfo() {
        SPUtils.put(UIUtils.getContext(), "name", mUserName.getText().toString().trim());
        SPUtils.put(UIUtils.getContext(), "gender", mGender.getText().toString().trim());
        // Car entries are written only when the picker returned pailiang_info, and car_model_id is
        // taken from that object, not from mCarTypeId.
        if (paiLiangInfo != null) {
            // A missing brand is stored as an empty string.
            SPUtils.put(UIUtils.getContext(), "car_brand", carBrand == null ? "" : carBrand.trim());
            SPUtils.put(UIUtils.getContext(), "car_model", mCarType.getText().toString());
            SPUtils.put(UIUtils.getContext(), "car_pailiang", paiLiangInfo.getPailiang());
            SPUtils.put(UIUtils.getContext(), "car_year", paiLiangInfo.getYear());
            SPUtils.put(UIUtils.getContext(), "car_chan_di", paiLiangInfo.getChanDi());
            SPUtils.put(UIUtils.getContext(), "car_model_id", paiLiangInfo.getId() + "");
            SPUtils.put(UIUtils.getContext(), "car_brand_logo_url", paiLiangInfo.getLogoUrl());
        }

        SPUtils.put(UIUtils.getContext(), "buy_car_date", mPurchaseDate.getText().toString());
        SPUtils.put(UIUtils.getContext(), "car_num", mCarNumber.getText().toString().trim());
    }

}
