/*
 * Lists the user's bank cards as swipeable rows. Swiping a row reveals a "set default" button and
 * a "delete" button. Each button posts a "bankManage" request carrying the saved token, an "edit"
 * or "del" action and the card ID. A successful reply updates the in-memory list, the
 * SharedPreferences keys "banknum", "bankname" and "bankid" and the row views through
 * notifyDataSetChanged. A failed reply only shows a toast. The context must be a
 * BankCardManagmentActivity, because the progress dialog and the empty-list view are reached by
 * casting to it. The adapter also tracks the last row slid open, so only one row's actions show at
 * a time.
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
import net.mirerex.cheyouyou.activity.BankCardManagmentActivity;
import net.mirerex.cheyouyou.domain.BankCardInfo;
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

public class BankCardListViewAdapter extends BaseAdapter {
    /**
     * The row most recently reported as slid open. The slide listener collapses it when a
     * different row opens, and every bind collapses it as well.
     */
    private SwipeItemView mLastSlideViewWithStatusOn;
    private LayoutInflater mInflater;
    private List<BankCardInfo> mBankCards;
    private Context context;


    /**
     * A null list becomes an empty one, so getCount returns 0. A non-null list is kept by
     * reference, so setDefault's remove and add also change the caller's list until a delete
     * replaces mBankCards with a newly parsed list.
     */
    public BankCardListViewAdapter(Context context, List<BankCardInfo> bankCards) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        if (bankCards == null) {
            mBankCards = new ArrayList<BankCardInfo>();
        } else {
            mBankCards = bankCards;
        }
        this.context = context;
    }

    @Override
    public int getCount() {
        return mBankCards.size();
    }

    @Override
    public Object getItem(int position) {
        return mBankCards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // This cast holds because every row this method creates is a SwipeItemView, so any
        // recycled convertView is one too.
        SwipeItemView slideView = (SwipeItemView) convertView;

        ViewHolder holder;

        // A new row inflates the card layout, wraps it in a SwipeItemView whose hidden area comes
        // from slide_view_merge, and gets its holder and slide listener once. A recycled row
        // reuses both and is only rebound below.
        if (slideView == null) {
            View itemView = mInflater.inflate(R.layout.item_oilcard_management, null);
            slideView = new SwipeItemView(context, R.layout.slide_view_merge);
            slideView.setContentView(itemView);

            holder = new ViewHolder(slideView);

            slideView.setOnSlideListener(new SwipeItemView.OnSlideListener() {
                @Override
                public void onSlide(View view, int status) {

                    // 每次都要收它的状态为SHRINK,又要收合不是本身的所有slideView
                    if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
                        mLastSlideViewWithStatusOn.shrink();
                    }

                    // 2: 展开状态
                    if (status == SwipeItemView.SLIDE_STATUS_ON) {
                        mLastSlideViewWithStatusOn = (SwipeItemView) view;
                    }
                }
            });
            slideView.setTag(holder);
        } else {
            holder = (ViewHolder) slideView.getTag();
        }
        final BankCardInfo info = mBankCards.get(position);

        holder.mCompanyName.setText(info.getBANK_NAME());
        holder.mUserName.setText(info.getNAME());
        // The card number uses a fixed size of 21, set on every bind.
        holder.mBankcard.setTextSize(21);
        holder.mBankcard.setText(formatCardNumber(info.getBANK_NUM()));

        //根据是否是默认卡设置listview的状态
        if (info.isDefault()) {
            // Both branches set the arrow, the badge, clickability and the background, so a
            // recycled row never keeps the previous card's default look.
            holder.mSlidArrow.setVisibility(View.GONE);
            holder.mDefaultOilCard.setVisibility(View.VISIBLE);
            holder.tvDefault.setClickable(false);
            holder.tvDefault.setBackgroundResource(R.drawable.set_defalut_bg_unclickable);
        } else {
            holder.mSlidArrow.setVisibility(View.VISIBLE);
            holder.mDefaultOilCard.setVisibility(View.GONE);
            holder.tvDefault.setClickable(true);
            holder.tvDefault.setBackgroundResource(R.drawable.set_defalut_bg);
        }

        // Every bind collapses the tracked open row. A refresh after a set-default or delete
        // therefore closes any revealed buttons.
        if (mLastSlideViewWithStatusOn != null) {
            mLastSlideViewWithStatusOn.shrink();
        }
        // The guard matters because Android's setOnClickListener makes a view clickable again.
        // Calling it unguarded would undo setClickable(false) on the default card. A recycled view
        // that is not clickable keeps its old listener but cannot be clicked.
        if (holder.tvDefault.isClickable()) {
            holder.tvDefault.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setDefault(info, position);
                }

            });
        }
        // The delete listener is rebound on every bind so that it captures this row's current card
        // and position.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteBankCardInfo(info, position);
            }
        });

        return slideView;
    }

    /**
     * Inserts a space after each run of four digits that does not end the string. For example,
     * "1234567890123456" becomes "1234 5678 9012 3456", and a 19-digit number ends with a
     * three-digit group that has no trailing space.
     */
    private String formatCardNumber(String cardNumber) {
        return cardNumber.replaceAll("\\d{4}(?!$)", "$0 ");
    }

    /**
     * The position was captured at bind time. It must still index info when the reply arrives,
     * because the success path removes that index before moving the card to the top.
     */
    protected void setDefault(final BankCardInfo info, final int position) {
        DialogUtils.showProcessDialog((BankCardManagmentActivity) context, "提交中...");
        //添加json字符串
        JSONObject requestJsonBody = JsonUtils.makeJson("token", (String) SPUtils.get(context, "token", ""),
                "actions", "edit",
                "bankId", info.getID()
        );

        HttpHelper.sendPost("bankManage", requestJsonBody, new HttpHelper.SuccessCallBack() {
            @Override
            public void onSuccess(ResponseInfo<String> responseResult) {
                DialogUtils.dismissProcessDialog();
                if (JsonUtils.getHeadStatusCode(responseResult.result) == 200) {
                    ToastUtils.showSafeTost(UIUtils.getContext(), "设置成功");
                    // All cards are cleared first and then only info is marked "1", so exactly one
                    // card in memory is flagged as default.
                    clearDefault();
                    info.setDefault("1");
                    // 将mBankCards中默认银行卡丢到最上方
                    mBankCards.remove(position);
                    mBankCards.add(0, info);
                    //把设置为默认的卡保存到本地
                    SPUtils.put(UIUtils.getContext(), "banknum", info.getBANK_NUM());
                    SPUtils.put(UIUtils.getContext(), "bankname", info.getBANK_NAME());
                    SPUtils.put(UIUtils.getContext(), "bankid", info.getID());

                    notifyDataSetChanged();
                } else {
                    ToastUtils.showSafeTost(UIUtils.getContext(), JsonUtils.getMsg(responseResult.result));
                }
            }
        }, new HttpHelper.FailureCallBack() {
            @Override
            public void onFailure(HttpException e, String s) {
                DialogUtils.dismissProcessDialog();
                ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils.getResource().getString(R.string.net_problem));

            }
        });
    }

    protected void clearDefault() {
        if (mBankCards != null) {
            for (BankCardInfo info : mBankCards) {
                info.setDefault("0");
            }
        }
    }


    /**
     * On a status-200 reply, the list shown is rebuilt from the card list in the same reply rather
     * than kept from the local removal. The user info is also fetched again so the saved
     * default-card keys follow the server.
     */
    protected void deleteBankCardInfo(final BankCardInfo info, final int position) {
        DialogUtils.showProcessDialog((BankCardManagmentActivity) context, "提交中...");
        //添加json字符串
        JSONObject requestJsonBody = JsonUtils.makeJson("token", (String) SPUtils.get(context, "token", ""),
                "actions", "del",
                "bankId", info.getID()
        );

        HttpHelper.sendPost("bankManage", requestJsonBody, new HttpHelper.SuccessCallBack() {
            @Override
            public void onSuccess(ResponseInfo<String> responseResult) {
                DialogUtils.dismissProcessDialog();

                if (JsonUtils.getHeadStatusCode(responseResult.result) == 200) {

                    //重新获取个人信息，更新本地bankid与banknum
                    String token = (String) SPUtils.get(context, "token", "");
                    // getUserInfo runs asynchronously. Its reply writes bankid, banknum and
                    // bankname whenever it arrives, independent of the rest of this handler.
                    getUserInfo(token);
                    ToastUtils.showSafeTost(UIUtils.getContext(), "删除成功");
                    mBankCards.remove(position);
                    //根据返回的json数据重新获取银行卡列表
                    mBankCards = parseJson(responseResult.result);
                    // When no cards are left, the empty view shows, the three default-card keys
                    // are removed and "bankIsEmpty" is set to true.
                    if (mBankCards.size() == 0) {
                        ((BankCardManagmentActivity) context).showNoRecod();

                        //如果卡全部被删除了，就清除本地保存的默认银行卡
                        SPUtils.remove(UIUtils.getContext(), "banknum");
                        SPUtils.remove(UIUtils.getContext(), "bankid");
                        SPUtils.remove(UIUtils.getContext(), "bankname");
                        SPUtils.put(UIUtils.getContext(), "bankIsEmpty", true);

                    }
                    notifyDataSetChanged();
                } else {
                    ToastUtils.showSafeTost(UIUtils.getContext(), JsonUtils.getMsg(responseResult.result));
                }
            }
        }, new HttpHelper.FailureCallBack() {
            @Override
            public void onFailure(HttpException e, String s) {
                DialogUtils.dismissProcessDialog();
                ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils.getResource().getString(R.string.net_problem));
            }
        });
    }

    private void getUserInfo(String token) {
        JSONObject requestJsonBody = JsonUtils.makeJson("token", token);
        // A failure here is silent. The saved keys stay as they were and only the success path
        // dismisses the progress dialog.
        HttpHelper.sendPost("myInfo", requestJsonBody, new HttpHelper.SuccessCallBack() {
            @Override
            public void onSuccess(ResponseInfo<String> responseResult) {
                DialogUtils.dismissProcessDialog();
                if (JsonUtils.getHeadStatusCode(responseResult.result) == 200) {
                    saveUserInfoToLocal(responseResult.result);

                }
            }
        }, new HttpHelper.FailureCallBack() {
            @Override
            public void onFailure(HttpException e, String s) {
            }
        });
    }

    // 解析json数据，重新获取银行卡列表，默认卡放在最前
    protected List<BankCardInfo> parseJson(String result) {
        // Decrypts the reply through JsonUtils.deEncryptJson, reads body.list and maps each
        // entry's STATUS into the card's default flag. Each default card is inserted at index 0
        // and the others are appended, so entries A(not default), B(default), C(not default) give
        // [B, A, C]. If two cards are default, the later one ends up first.
        List<BankCardInfo> list = new ArrayList<>();
        JSONObject object = JsonUtils.deEncryptJson(result);
        try {
            JSONArray cardArray = object.getJSONObject("body").getJSONArray("list");
            for (int i = 0; i < cardArray.length(); i++) {
                JSONObject infoJson = cardArray.getJSONObject(i);
                BankCardInfo info = new BankCardInfo();
                info.setBANK_NAME(infoJson.getString("BANK_NAME"));
                info.setBANK_NUM(infoJson.getString("BANK_NUM"));
                info.setNAME(infoJson.getString("NAME"));
                info.setDefault(infoJson.getString("STATUS"));
                info.setID(infoJson.getString("ID"));
                if (info.isDefault()) {
                    list.add(0, info);
                } else {
                    list.add(info);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }


    /**
     * Copies body.userinfo's bankid, banknum and bankname into SharedPreferences one by one. If a
     * key is missing, the JSONException stops the copying, but the values already written stay
     * saved.
     */
    private void saveUserInfoToLocal(String result) {
        JSONObject object = JsonUtils.deEncryptJson(result);
        try {
            JSONObject userInfoJsonObj = object.getJSONObject("body").getJSONObject("userinfo");
            //将银行卡id存到本地
            SPUtils.put(UIUtils.getContext(), "bankid", userInfoJsonObj.getString("bankid"));
            //将银行卡账号存到本地
            SPUtils.put(UIUtils.getContext(), "banknum", userInfoJsonObj.getString("banknum"));
            SPUtils.put(UIUtils.getContext(), "bankname", userInfoJsonObj.getString("bankname"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Looks up the row's views once per inflated row. The holder travels with the SwipeItemView as
     * its tag.
     */
    private static class ViewHolder {
        public TextView mBankcard;//银行卡卡号
        public TextView mDefaultOilCard;//金色默认银行卡标记
        public TextView delete;//删除银行卡
        public TextView tvDefault;//设置为默认银行卡
        private ImageView mSlidArrow;
        public TextView mUserName;
        private ImageView mCompanyLogo;
        public TextView mCompanyName;

        ViewHolder(View view) {
            //银行卡号
            mBankcard = (TextView) view.findViewById(R.id.number_part_one);

            //金色默认银行卡标记
            mDefaultOilCard = (TextView) view.findViewById(R.id.statue);
            //删除按钮
            delete = (TextView) view.findViewById(R.id.delete);
            //"设置为默认银行卡"
            tvDefault = (TextView) view.findViewById(R.id.tv_default);
            //向左滑提示符
            mSlidArrow = (ImageView) view.findViewById(R.id.arrow);
            //持卡人名字
            mUserName = (TextView) view.findViewById(R.id.user_name);
            //银行标志
            mCompanyLogo = (ImageView) view.findViewById(R.id.oil_company_logo);
            //银行名称
            mCompanyName = (TextView) view.findViewById(R.id.oil_company_name);

            // The holder name and the bank logo are the same for every card, so they are set once
            // when the row is built instead of on each bind.
            mUserName.setVisibility(View.VISIBLE);
            mCompanyLogo.setImageResource(R.drawable.logo_bank_car_managment);

        }

    }


}
