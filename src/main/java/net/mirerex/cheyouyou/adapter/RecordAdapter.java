/*
 * Lists UCoinRecordInfo entries in rows built from item_u_cion_reocrd. Each row shows the record's
 * add time, its number followed by the "U币" suffix, and its details. Rows are recycled through a
 * Holder tag. updateData appends to the list given to the constructor, which getCouponsInfoList
 * returns by reference.
 */
package net.mirerex.cheyouyou.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.domain.UCoinRecordModel.UCoinRecordInfo;

public class RecordAdapter extends BaseAdapter {
	private Context mContext;
	private List<UCoinRecordInfo> mRecords;

	public RecordAdapter(Context context, List<UCoinRecordInfo> records) {
		mContext = context;
		mRecords = records;
	}

	@Override
	public int getCount() {
		return mRecords.size();
	}

	@Override
	public Object getItem(int position) {
		return mRecords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void updateData(List<UCoinRecordInfo> newData) {
		// Appends: 5 new records after 15 make getCount return 20, and the list then rebinds. The
		// argument must be non-null.
		mRecords.addAll(newData);
		notifyDataSetChanged();
	}

	public List<UCoinRecordInfo> getCouponsInfoList() {
		return mRecords;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// The three TextViews are found once per inflated row and kept in the tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(mContext, R.layout.item_u_cion_reocrd,
					null);
			holder.mDate = (TextView) convertView
					.findViewById(R.id.obtain_u_coin_date);
			holder.mUCoin = (TextView) convertView
					.findViewById(R.id.obtain_u_coin_number);
			holder.mDetail = (TextView) convertView
					.findViewById(R.id.record_type);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		UCoinRecordInfo info = (UCoinRecordInfo) getItem(position);
		holder.mDate.setText(info.getAdd_time());
		// String concatenation, so a number of 50 shows as "50U币".
		holder.mUCoin.setText(info.getNumber() + "U币");
		holder.mDetail.setText(info.getDetails());
		return convertView;
	}

	private class Holder {
		TextView mDate;
		TextView mUCoin;
		TextView mDetail;
	}
}
