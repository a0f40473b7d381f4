/*
 * Shows the user's oil cards in rows that slide open to reveal set-default and delete actions,
 * with at most one row open at a time. Each action sends an "oilManage" post carrying the stored
 * token and the card id and shows a progress dialog that the callbacks dismiss. On status 200 the
 * action updates the list and the saved default-card keys "num", "num_id" and "num_type". Setting
 * a default edits the list in place, while deleting replaces the list with the cards the server
 * returns and also refetches user info, which writes the same keys. The context must be an
 * OilCardManagmentActivity, since the dialog and the empty-list view are reached through that
 * cast.
 */
package net.mirerex.cheyouyou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.activity.OilCardManagmentActivity;
import net.mirerex.cheyouyou.domain.OilCardInfo;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;
import net.mirerex.cheyouyou.view.SwipeItemView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加油卡ListView适配器
 */
public class OilCardListViewAdapter extends BaseAdapter {


    /**
     * Holds the list given to the constructor until a delete succeeds; after that it is a freshly
     * parsed list no longer shared with the caller.
     */
    private List<OilCardInfo> mOilCards;

    private Context context;

    /**
     * The row currently slid open, kept so it can be closed when another row opens or when rows
     * are redrawn.
     */
    private SwipeItemView mLastSlideViewWithStatusOn;

    private LayoutInflater mInflater;

    public OilCardListViewAdapter(Context context, List<OilCardInfo> items) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        if (items == null) {
            items = new ArrayList<OilCardInfo>();
        }
        this.mOilCards = items;

        this.context = context;
    }

    @Override
    public int getCount() {

        return mOilCards.size();
    }

    @Override
    public Object getItem(int position) {
        return mOilCards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The cast holds because getView returns only SwipeItemView rows, so any recycled view is
        // one of them.
        SwipeItemView slideView = (SwipeItemView) convertView;
        ViewHolder holder = null;
        if (slideView == null) {
            final View itemView = mInflater.inflate(R.layout.item_oilcard_management, null);
            slideView = new SwipeItemView(context, R.layout.slide_view_merge);
            slideView.setContentView(itemView);//设置右边布局
            holder = new ViewHolder(slideView);

            slideView.setOnSlideListener(new SwipeItemView.OnSlideListener() {

                @Override
                public void onSlide(View view, int status) {
                    // Opening a different row shrinks the previously open one, which keeps at most
                    // one row open.
                    if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
                        mLastSlideViewWithStatusOn.shrink();
                    }

                    // 2：已滑开
                    if (status == SwipeItemView.SLIDE_STATUS_ON) {
                        mLastSlideViewWithStatusOn = (SwipeItemView) view;
                    }
                }
            });
            slideView.setTag(holder);
        } else {
            holder = (ViewHolder) slideView.getTag();
        }

        final OilCardInfo info = mOilCards.get(position);
        // The brand is chosen from the trimmed length: 19 digits shows the 中石化 logo at text size
        // 21, and 16 digits shows 中石油 at text size 23.
        if (info.getOilCardNum().trim().length() == 19) {
            holder.mOilcard.setTextSize(21);
            holder.mCompanyLogo.setImageResource(R.drawable.logo_zhong_shi_hua);
            holder.mCompanyName.setText("中石化");
        } else if(info.getOilCardNum().trim().length()==16) {
            holder.mOilcard.setTextSize(23);
            holder.mCompanyLogo.setImageResource(R.drawable.logo_zhong_shi_you);
            holder.mCompanyName.setText("中石油");
        }
        // For example, "1234567890123456" is displayed as "1234 5678 9012 3456".
        String oilCarNumber = formatCardNumber(info.getOilCardNum());
        holder.mOilcard.setText(oilCarNumber);

        // The default card hides the slide arrow, shows the 默认 label and disables its set-default
        // button; every other card gets the reverse.
        if (info.isDefault()) {
            holder.mSlidArrow.setVisibility(View.GONE);
            holder.mDefaultOilCard.setVisibility(View.VISIBLE);//显示“默认”字眼
            holder.tvDefault.setClickable(false);
            holder.tvDefault.setBackgroundResource(R.drawable.set_defalut_bg_unclickable);
        } else {
            holder.mSlidArrow.setVisibility(View.VISIBLE);
            holder.mDefaultOilCard.setVisibility(View.GONE);
            holder.tvDefault.setClickable(true);
            holder.tvDefault.setBackgroundResource(R.drawable.set_defalut_bg);
        }


        // Any open row is closed whenever a row is bound, so a redraw after notifyDataSetChanged
        // leaves the rows shut.
        if (mLastSlideViewWithStatusOn != null) {
            mLastSlideViewWithStatusOn.shrink();
        }

        // Checked before attaching because setOnClickListener makes a view clickable again, which
        // would re-enable the button on the default card.
        if (holder.tvDefault.isClickable()) {
            holder.tvDefault.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    // position is the row's index at bind time, and setDefault uses it to move the
                    // card to the top.
                    setDefault(info, position);

                }
            });
        }

        holder.delete.setOnClickListener(new View.OnClickListener() {//点击删除

            @Override
            public void onClick(View arg0) {
                deleteOilCardInfo(info, position);
            }
        });

        return slideView;
    }

    /**
     * 添加空格
     *
     * @param oilCarNumber
     * @return
     */
    private String formatCardNumber(String oilCarNumber) {
        // Matches each run of four digits not at the end of the string and appends a space, so
        // "1234567890123456789" becomes "1234 5678 9012 3456 789" and a final full group gets no
        // trailing space.
        String regex = "\\d{4}(?!$)";
        return oilCarNumber.replaceAll(regex, "$0 ");
    }

    /**
     * 设置默认加油卡
     *
     * @param position
     */
    protected void setDefault(final OilCardInfo info, final int position) {

        // Marks the card as default on the server; on status 200 it clears every local default,
        // sets this card to "1", moves it to the top and saves its number, type and id. Example:
        // with [A default, B, C], tapping C at position 2 gives [C, A, B] with only C as default.
        DialogUtils.showProcessDialog((OilCardManagmentActivity) context, "提交中...");
        String token = (String) SPUtils.get(context, "token", "");
        JSONObject requestJson = JsonUtils.makeJson("token", token, "actions",
                "edit", "oId", info.getOilCarId());
        HttpHelper.sendPost("oilManage", requestJson, new HttpHelper.SuccessCallBack() {
            @Override
            public void onSuccess(ResponseInfo<String> responseResult) {
                DialogUtils.dismissProcessDialog();

                // Any status other than 200 shows the server's message and leaves the list
                // unchanged.
                int status = JsonUtils.getHeadStatusCode(responseResult.result);
                if (status == 200) {
                    ToastUtils.showSafeTost(UIUtils.getContext(), "设置成功");
                    clearDefault();
                    info.setDefault("1");

                    // Removing and then inserting at 0 keeps the default card first, the same
                    // order parseJson builds.
                    mOilCards.remove(position);
                    mOilCards.add(0, info);
                    SPUtils.put(UIUtils.getContext(), "num", info.getOilCardNum());
                    SPUtils.put(UIUtils.getContext(), "num_type", info.getOilType());
                    SPUtils.put(UIUtils.getContext(), "num_id", info.getOilCarId());

                    notifyDataSetChanged();
                } else {
                    ToastUtils.showSafeTost(UIUtils.getContext(), JsonUtils.getMsg(responseResult.result));
                }
            }
        }, new HttpHelper.FailureCallBack() {

            @Override
            public void onFailure(HttpException e, String msg) {
                DialogUtils.dismissProcessDialog();
                // On a network failure the list and the saved keys stay as they were.
                ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils.getResource().getString(R.string.net_problem));
            }
        });
    }

    /**
     * 将集合中的加油卡默认状态清空
     */
    protected void clearDefault() {
        // Every card is set to "0", so only the card marked next remains default.
        if (mOilCards != null) {
            for (OilCardInfo info : mOilCards) {
                info.setDefault("0");
            }
        }
    }

    /**
     * 删除加油卡信息
     *
     * @param info
     */
    protected void deleteOilCardInfo(final OilCardInfo info, final int position) {

        // Deletes the card on the server; the response carries the remaining cards, which replace
        // the local list.
        DialogUtils.showProcessDialog((OilCardManagmentActivity) context, "提交中...");
        String token = (String) SPUtils.get(context, "token", "");
        JSONObject requestJson = JsonUtils.makeJson("token", token, "actions",
                "del", "oId", info.getOilCarId());
        HttpHelper.sendPost("oilManage", requestJson, new HttpHelper.SuccessCallBack() {
            @Override
            public void onSuccess(ResponseInfo<String> responseResult) {
                DialogUtils.dismissProcessDialog();
                JsonUtils.deEncryptJson(responseResult.result);
                int status = JsonUtils.getHeadStatusCode(responseResult.result);
                if (status == 200) {
                    String token = (String) SPUtils.get(context, "token", "");
                    // Refetches user info, whose callback writes the default-card keys from the
                    // server's user record.
                    getUserInfo(token);
                    ToastUtils.showSafeTost(UIUtils.getContext(), "删除成功");
                    mOilCards.remove(position);
                    // The parsed response replaces the list, so the final contents and order come
                    // from the server, with default cards first.
                    mOilCards = parseJson(responseResult.result);

                    // With no cards left, the activity shows its empty view, the saved card number
                    // and id are removed, and "oilIsEmpty" is set to true.
                    if (mOilCards.size() == 0) {


                        ((OilCardManagmentActivity) context).showNoRecod();
                        SPUtils.remove(UIUtils.getContext(), "num");
                        SPUtils.remove(UIUtils.getContext(), "num_id");
                        SPUtils.put(UIUtils.getContext(), "oilIsEmpty", true);
                    }
                    notifyDataSetChanged();
                    // Saves the default card from the new list; an empty list writes nothing.
                    saveDefault(mOilCards);
                } else {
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

    /**
     * 服务器返回加油卡数据，解析成集合
     *
     * @param result
     */
    protected List<OilCardInfo> parseJson(String result) {
        // Decrypts the response, reads body.list and maps OIL_TYPE, O_ID, O_NUM and U_STATUS onto
        // each card.
        List<OilCardInfo> list = new ArrayList<OilCardInfo>();
        JSONObject object = JsonUtils.deEncryptJson(result);
        JSONArray cardArray;
        try {
            cardArray = object.getJSONObject("body").getJSONArray("list");
            for (int i = 0; i < cardArray.length(); i++) {
                JSONObject infoJson = cardArray.getJSONObject(i);
                OilCardInfo info = new OilCardInfo();
                info.setOilType(infoJson.getString("OIL_TYPE"));
                info.setOilCarId(infoJson.getString("O_ID"));
                info.setOilCardNum(infoJson.getString("O_NUM"));
                info.setDefault(infoJson.getString("U_STATUS"));
                // Default cards go to the front, so if several are default, the last one parsed
                // ends up first.
                if (info.isDefault()) {
                    list.add(0, info);
                } else {
                    list.add(info);
                }

            }
        } catch (JSONException e) {
            // On a JSON error the cards parsed before the failure are still returned.
            e.printStackTrace();
        }

        return list;
    }

    /**
     * 查找默认加油卡并保存
     *
     * @param mOilCardList 请求回来的加油卡集合
     */
    private void saveDefault(List<OilCardInfo> mOilCardList) {

        // If several cards are default, the values of the last one are the ones left saved; if
        // none is default, the keys are not touched.
        for (OilCardInfo info : mOilCardList) {
            if (info.isDefault()) {
                //加油卡num与num_id
                SPUtils.put(UIUtils.getContext(), "num", info.getOilCardNum());
                SPUtils.put(UIUtils.getContext(), "num_id", info.getOilCarId());
                SPUtils.put(UIUtils.getContext(), "num_type", info.getOilType());

            }
        }

    }

    /**
     * 获取用户信息，保存其中的默认加油卡
     *
     * @param token
     */
    private void getUserInfo(String token) {
        // Posts to "myInfo" with only the token, and a failure is ignored.
        JSONObject requestJSon = JsonUtils.makeJson("token", token);
        HttpHelper.sendPost("myInfo", requestJSon, new HttpHelper.SuccessCallBack() {
            @Override
            public void onSuccess(ResponseInfo<String> responseResult) {
                DialogUtils.dismissProcessDialog();
                int status = JsonUtils.getHeadStatusCode(responseResult.result);
                if (status == 200) {
                    saveUserInfoToLocal(responseResult.result);
                }
            }
        }, new HttpHelper.FailureCallBack() {

            @Override
            public void onFailure(HttpException e, String msg) {
            }
        });
    }

    private void saveUserInfoToLocal(String infoJson) {
        JSONObject object = JsonUtils.deEncryptJson(infoJson);
        JSONObject userInfoJsonObj;
        try {
            // Reads body.userinfo and copies num_id, num and num_type into preferences in that
            // order; if a later field is missing, the earlier ones are already saved.
            userInfoJsonObj = object.getJSONObject("body").getJSONObject("userinfo");

            SPUtils.put(UIUtils.getContext(), "num_id", userInfoJsonObj.getString("num_id"));
            SPUtils.put(UIUtils.getContext(), "num", userInfoJsonObj.getString("num"));
            SPUtils.put(UIUtils.getContext(), "num_type", userInfoJsonObj.getString("num_type"));

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * ViewHolder使用静态内部类
     */
    public static class ViewHolder {
        /**
         * Shows the card number with a space after each group of four digits.
         */
        public TextView mOilcard;
        public TextView mDefaultOilCard;//右边的“默认”
        public TextView delete;
        /**
         * The set-default button among the revealed actions; it is disabled on the default card.
         */
        public TextView tvDefault;
        /**
         * Hidden on the default card and shown on all the others.
         */
        private ImageView mSlidArrow;

        private ImageView mCompanyLogo;//加油卡公司标识
        public TextView mCompanyName;  //加油卡公司名称

        ViewHolder(View view) {
            mOilcard = (TextView) view.findViewById(R.id.number_part_one);
            mDefaultOilCard = (TextView) view.findViewById(R.id.statue);
            delete = (TextView) view.findViewById(R.id.delete);
            tvDefault = (TextView) view.findViewById(R.id.tv_default);
            mSlidArrow = (ImageView) view.findViewById(R.id.arrow);

            mCompanyLogo = (ImageView) view.findViewById(R.id.oil_company_logo);
            mCompanyName = (TextView) view.findViewById(R.id.oil_company_name);
        }
    }
}
