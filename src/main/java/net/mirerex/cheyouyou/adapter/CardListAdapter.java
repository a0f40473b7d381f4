/*
 * Backs a chooser list for either oil cards or bank cards. The mode is set by type: "1" reads the
 * oil-card list from the first constructor, and any other value reads the bank-card list from the
 * second. getCount, getItem and getView all branch on that same test, so the type must match the
 * constructor used, or they reach a list that was never set. Each row shows a card's brand or bank
 * name, its last four digits and a check mark. The check mark appears when the card number equals
 * the last choice saved in SharedPreferences, under "num" for oil cards and "banknum" for bank
 * cards.
 */
package net.mirerex.cheyouyou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.domain.BankCardInfo;
import net.mirerex.cheyouyou.domain.OilCardInfo;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.UIUtils;

/**
 * 类描述 <油卡/银行卡列表>
 */
public class CardListAdapter extends BaseAdapter {
    private List<OilCardInfo> mCompanyCarList;
    private List<BankCardInfo> mBankCompanyCarList;
    private Context mContext;
    public static Map<Integer, Boolean> isSelected;
    private String type;

    public CardListAdapter(Context context, List<OilCardInfo> mListInfos, String types) {
        mContext = context;
        mCompanyCarList = mListInfos;
        type = types;
    }

    /**
     * This constructor fills only the bank-card list, so type must not be "1" here.
     */
    public CardListAdapter(Context context, List<BankCardInfo> mBankCardInfoList, String type, String action) {
        mContext = context;
        mBankCompanyCarList = mBankCardInfoList;
        this.type = type;
    }

    @Override
    public int getCount() {
        return "1".equals(type) ? mCompanyCarList.size() : mBankCompanyCarList.size();
    }

    @Override
    public Object getItem(int i) {
        return "1".equals(type) ? mCompanyCarList.get(i) : mBankCompanyCarList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        Holder holder;

        // Standard view recycling: the layout is inflated and its views looked up only for a new
        // row, and a recycled row reuses the Holder stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_choose_car, null);
            holder = new Holder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        if ("1".equals(type)) {
            final OilCardInfo oilCardInfo = (OilCardInfo) getItem(i);
            String oilCardNumber = (String) SPUtils.get(UIUtils.getContext(), "num", "");

            //根据本地之前储存的最后一次选择的油卡来判断此卡是否被选中
            if (oilCardInfo.getOilCardNum().equals(oilCardNumber)) {
                holder.mSelectImag.setVisibility(View.VISIBLE);
            } else {
                holder.mSelectImag.setVisibility(View.INVISIBLE);
            }
            holder.mLogo.setVisibility(View.VISIBLE);
            // Oil type "1" gets the first oil company's logo and name. Every other value falls to
            // the second company.
            if ("1".equals(oilCardInfo.getOilType())) {
                holder.mLogo.setImageResource(R.drawable.logo_zhong_shi_you);
                holder.mOilCompanyName.setText("中石油");
            } else {
                holder.mLogo.setImageResource(R.drawable.logo_zhong_shi_hua);
                holder.mOilCompanyName.setText("中石化");
            }
            String s = oilCardInfo.getOilCardNum();
            // Takes the last four characters, so "1000113200001234" shows as "(尾号1234)". A card
            // number shorter than four characters makes substring throw.
            String str = s.substring(s.length() - 4, s.length());
            holder.mTailNumber.setText("(尾号" + str + ")");
        } else {
            BankCardInfo bankCardInfo = (BankCardInfo) getItem(i);
            String bankCardNumber = (String) SPUtils.get(UIUtils.getContext(), "banknum", "");

            //根据本地储存的银行卡来判断此卡是否被选中
            if (bankCardInfo.getBANK_NUM().equals(bankCardNumber)) {
                holder.mSelectImag.setVisibility(View.VISIBLE);
            } else {
                holder.mSelectImag.setVisibility(View.INVISIBLE);
            }
            // Bank rows hide the oil name and the first tail view and show the separate bank-name
            // and second tail views instead. Within one adapter every row takes this same branch,
            // so recycled rows stay consistent.
            holder.mOilCompanyName.setVisibility(View.INVISIBLE);
            holder.mBankCompanyName.setVisibility(View.VISIBLE);
            holder.mTailNumber.setVisibility(View.GONE);
            holder.mTailNumber2.setVisibility(View.VISIBLE);
            holder.mBankCompanyName.setText(bankCardInfo.getBANK_NAME());
            String s = bankCardInfo.getBANK_NUM();
            // The same last-four rule applies to the bank number, which also needs at least four
            // characters.
            String str = s.substring(s.length() - 4, s.length());
            holder.mTailNumber2.setText("(尾号" + str + ")");
        }

        return convertView;

    }

    /**
     * Holds the row's views after one lookup per inflated row. mSelectImag is public, so code
     * outside the adapter can reach the check mark through the row's tag.
     */
    public class Holder {
        ImageView mLogo;
        public ImageView mSelectImag;
        TextView mOilCompanyName;
        TextView mBankCompanyName;
        TextView mTailNumber;
        TextView mTailNumber2;

        Holder(View view) {
            mLogo = (ImageView) view.findViewById(R.id.logo_imag);
            mSelectImag = (ImageView) view.findViewById(R.id.select_img);
            mOilCompanyName = (TextView) view.findViewById(R.id.company_name);
            mTailNumber = (TextView) view.findViewById(R.id.tail_number);
            mTailNumber2 = (TextView) view.findViewById(R.id.tail_number2);
            mBankCompanyName = (TextView) view.findViewById(R.id.company_name_2);
        }
    }
}
