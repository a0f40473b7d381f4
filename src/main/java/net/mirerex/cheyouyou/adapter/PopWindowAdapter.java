/*
 * Lists strings in a dropdown popup: it inflates myspinner_list_item rows, fills pop_text and
 * reports taps through an optional onItemClickListener.
 */
package net.mirerex.cheyouyou.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.mirerex.cheyouyou.R;

/**
 * 下拉弹窗（MyPopupWindow）的列表适配器，条目点击交给 onItemClickListener
 */
public class PopWindowAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mItems;
	/**
	 * May be null, and taps are then ignored.
	 */
	private onItemClickListener mListener;

	public PopWindowAdapter(Context context, List<String> items) {
		mContext = context;
		mItems = items;
	}

	public void setOnItemClickListener(onItemClickListener listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.myspinner_list_item, null);
		}
		TextView text = (TextView) convertView.findViewById(R.id.pop_text);
		text.setText(mItems.get(position));
		// A new listener is set on every bind, so a recycled row reports its current position and
		// not the one it was first built for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.click(position, v);
				}
			}
		});
		return convertView;
	}

	/**
	 * Gets the tapped row's position in the list and the row view itself.
	 */
	public interface onItemClickListener {
		void click(int position, View view);
	}
}
