/*
 * Lists installment periods, one row per entry in the list. Each row shows the entry's amount and
 * date with a period label numbered from its position. Rows are recycled, and their views are
 * looked up once and kept in a Holder stored as the row's tag.
 */
package net.mirerex.cheyouyou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.domain.InstallmentAccountInfo;

public class InstallmentAccountAdapter extends BaseAdapter {

    private Context mContext;
    private List<InstallmentAccountInfo> mInstallmentCarList;

    public InstallmentAccountAdapter(Context context, List<InstallmentAccountInfo> mListInfos) {
        this.mContext = context;
        this.mInstallmentCarList = mListInfos;
    }

    @Override
    public int getCount() {
        return mInstallmentCarList.size();
    }

    @Override
    public Object getItem(int position) {
        return mInstallmentCarList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder;
        // Inflates and tags a row only when none is being recycled. Otherwise the existing Holder
        // is reused, which skips the findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_installment_account_infor, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        InstallmentAccountInfo info = (InstallmentAccountInfo) getItem(position);
        holder.mAccountMoney.setText(info.getMoney());
        holder.mDate.setText(info.getDate());
        // The label is 1-based and follows list order. Position 0 shows "第1期" and position 2 shows
        // "第3期".
        holder.mAccountNumber.setText("第" + (position + 1) + "期");
        return convertView;
    }

    /**
     * Keeps the row's three text views so a recycled row needs no new lookups.
     */
    private class Holder {

        TextView mAccountNumber;
        TextView mAccountMoney;
        TextView mDate;

        Holder(View view) {

            mAccountNumber = (TextView) view.findViewById(R.id.account_num);
            mAccountMoney = (TextView) view.findViewById(R.id.account_money);
            mDate = (TextView) view.findViewById(R.id.date);
        }
    }
}
