/*
 * Binds PeccancyQueryInfo records to ListView rows built from item_peccancy_query_result, with
 * eight text fields per row. getView inflates a row only when no recycled view is offered and
 * caches its TextViews in a ViewHolder tag. It then fills them from the record at that position.
 * The record's time string is split at spaces into a date part and a clock part, which are shown
 * in separate fields.
 */
package net.mirerex.cheyouyou.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.domain.PeccancyQueryInfo;

public class PeccancyQueryAdapter extends BaseAdapter {
	private Context mContext;
	private List<PeccancyQueryInfo> queryInfo;

	public PeccancyQueryAdapter(Context mContext,
			List<PeccancyQueryInfo> queryInfo) {
		this.mContext = mContext;
		this.queryInfo = queryInfo;
	}

	@Override
	public int getCount() {
		return queryInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return queryInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just row positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The eight lookups run once per inflated row; recycled rows get the ViewHolder back from
		// their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext,R.layout.item_peccancy_query_result, null);
			holder.tv_item_ymd = (TextView) convertView
					.findViewById(R.id.tv_item_ymd);
			holder.tv_item_hms = (TextView) convertView
					.findViewById(R.id.tv_item_hms);
			holder.tv_item_address = (TextView) convertView
					.findViewById(R.id.tv_item_address);
			holder.tv_item_company = (TextView) convertView
					.findViewById(R.id.tv_item_company);
			holder.tv_item_no_oper = (TextView) convertView
					.findViewById(R.id.tv_item_no_oper);
			holder.tv_item_peccancy_content = (TextView) convertView
					.findViewById(R.id.tv_item_peccancy_content);
			holder.tv_item_fine = (TextView) convertView
					.findViewById(R.id.tv_item_fine);
			holder.tv_item_deduct_scores = (TextView) convertView
					.findViewById(R.id.tv_item_deduct_scores);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PeccancyQueryInfo info = queryInfo.get(position);
		// Text before the first space goes to the date field and text between the first and second
		// space goes to the time field; anything after a second space is not shown. The time must
		// contain a space: with none, strs has one element and strs[1] throws
		// ArrayIndexOutOfBoundsException.
		String[] strs = info.getTime().split(" ");
		holder.tv_item_ymd.setText(strs[0]);
		holder.tv_item_hms.setText(strs[1]);
		holder.tv_item_address.setText(info.getAddress());
		holder.tv_item_company.setText(info.getAgency());
		holder.tv_item_no_oper.setText(info.getHandled());
		holder.tv_item_peccancy_content.setText(info.getViolation_type());
		holder.tv_item_fine.setText(info.getFine());
		holder.tv_item_deduct_scores.setText(info.getPoint());

		return convertView;
	}

	/**
	 * Holds one row's eight TextViews; it has no constructor and is filled field by field in
	 * getView.
	 */
	private class ViewHolder {
		TextView tv_item_ymd;
		TextView tv_item_hms;
		TextView tv_item_address;
		TextView tv_item_company;
		TextView tv_item_no_oper;
		TextView tv_item_peccancy_content;
		TextView tv_item_fine;
		TextView tv_item_deduct_scores;
	}
}
