/*
 * Feeds a grid of check-in day cells whose count is fixed at 35, independent of the record list.
 * Only positions below the record list's size get a "month.day" label plus a checked or unchecked
 * background and text colour. Later cells are inflated blank. getItem indexes the record list
 * directly, with no bounds check.
 */
package net.mirerex.cheyouyou.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.domain.CheckInRecrodInfo;
import net.mirerex.cheyouyou.utils.CalenderUtils;

public class CheckInRecordAdapter extends BaseAdapter {
    private Context mContext;
    private List<CheckInRecrodInfo> mRecrods;
    private String mDate;
    private int mRecordIndex=0;

    public CheckInRecordAdapter(Context context, List<CheckInRecrodInfo> records, String date) {
        this.mContext = context;
        this.mRecrods = records;
        this.mDate = date;
    }

    @Override
    public int getCount() {
        // A fixed cell count. For example, with 30 records, positions 30 to 34 come back from
        // getView as empty cells.
        return 35;
    }

    @Override
    public Object getItem(int position) {
        return mRecrods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored, so a reused cell never
        // carries state from another position.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_check_in_record, null);
        TextView mDayOfMonth = (TextView) view.findViewById(R.id.day_of_month);
        ImageView mRecordBg = (ImageView) view.findViewById(R.id.record_status_bg);

        // Positions at or past the record count keep the layout's default text and image.
        if (position<mRecrods.size()) {
            // The label is CalenderUtils.getMonth(mDate), a dot, then the 1-based day. Position 4
            // gives "<month>.5".
            mDayOfMonth.setText(CalenderUtils.getMonth(mDate) + "." + (position + 1));
            CheckInRecrodInfo info = mRecrods.get(position);
            if (info.isChecked()) {
                mRecordBg.setImageResource(R.drawable.icon_check_in_status_checked);
                mDayOfMonth.setTextColor(Color.WHITE);
            } else {
                mRecordBg.setImageResource(R.drawable.icon_check_in_status_unchecked);
                mDayOfMonth.setTextColor(Color.parseColor("#6e58f4"));
            }
        }
        return view;
    }
}
