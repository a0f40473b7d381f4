/*
 * Feeds a ListView with one row per OilAccountInfo record and fills seven text fields in each row
 * from the record's getters. Rows are recycled through a Holder kept as the view's tag, so the
 * findViewById lookups run once per inflated view. The list passed to the constructor is held by
 * reference and shared. updateData appends to it, getOilRecordInfoList hands it out, and getCount
 * and getView read it on each call.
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
import net.mirerex.cheyouyou.domain.OilAccountInfo;

public class OilRecordAdapter extends BaseAdapter {
	private Context mContext;
	private List<OilAccountInfo> mOilRecordInfoList;

	public OilRecordAdapter(Context context,
			List<OilAccountInfo> oilRecordInfoList) {
		mContext = context;
		mOilRecordInfoList = oilRecordInfoList;
	}

	@Override
	public int getCount() {
		return mOilRecordInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mOilRecordInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are simply row positions, not keys taken from the record.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;

		// A null convertView means no recycled row is offered, so one is inflated and its views
		// are cached in a Holder tag; otherwise the tag's Holder is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_oil_record, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		OilAccountInfo info = mOilRecordInfoList.get(position);
		holder.mCountPeriod.setText(info.getR_MONTH());
		holder.mCountMoney.setText(info.getPRICE());
		holder.mChargedInstallmentCount.setText(info.getUSENUM());
		holder.mTerminallyMoney.setText(info.getMONTHLY());
		holder.mChargeDate.setText(info.getPAY_TIME());
		// A COST_TYPE of "1" shows a card company chosen by OIL_TYPE ("1" or anything else, null
		// included) and the O_NUM; any other COST_TYPE shows BANK_NAME and BANK_NUM. Every branch
		// sets both fields, so a recycled row keeps no stale text. The number follows four
		// asterisks, e.g. "1234" shows as "****1234".
		if ("1".equals(info.getCOST_TYPE())) {
			if ("1".equals(info.getOIL_TYPE())) {
				holder.mGasolineCompanyName.setText("中石油");
			} else {
				holder.mGasolineCompanyName.setText("中石化");
			}
			holder.mOilCardNumber.setText("****" + info.getO_NUM());
		} else {
			holder.mGasolineCompanyName.setText(info.getBANK_NAME());
			holder.mOilCardNumber.setText("****" + info.getBANK_NUM());
		}

		return convertView;
	}

	/**
	 * Appends rather than replaces: 10 new records after 20 existing ones make getCount return 30,
	 * then notifyDataSetChanged makes the list rebind. The argument must be non-null, since addAll
	 * throws on null.
	 */
	public void updateData(List<OilAccountInfo> newData) {
		mOilRecordInfoList.addAll(newData);
		notifyDataSetChanged();
	}

	public List<OilAccountInfo> getOilRecordInfoList() {
		return mOilRecordInfoList;
	}

	/**
	 * Caches the item_oil_record TextViews so a reused row only needs its text set.
	 */
	private static class Holder {
		public TextView mCountPeriod;
		public TextView mCountMoney;
		public TextView mChargedInstallmentCount;
		public TextView mTerminallyMoney;
		public TextView mChargeDate;
		public TextView mGasolineCompanyName;
		public TextView mOilCardNumber;

		Holder(View view) {
			mCountPeriod = (TextView) view.findViewById(R.id.count_number);
			mCountMoney = (TextView) view.findViewById(R.id.count_money);
			mChargedInstallmentCount = (TextView) view
					.findViewById(R.id.has_charged_installmentCount);
			mTerminallyMoney = (TextView) view
					.findViewById(R.id.terminally_count_money);
			mChargeDate = (TextView) view.findViewById(R.id.date);
			mGasolineCompanyName = (TextView) view
					.findViewById(R.id.gasoline_company_name);
			mOilCardNumber = (TextView) view.findViewById(R.id.oil_car_number);
		}
	}
}
