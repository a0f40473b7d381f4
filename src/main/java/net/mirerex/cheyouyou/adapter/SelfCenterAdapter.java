/*
 * Fills the self-centre menu with the strings of the self_center_items array resource, one
 * item_self_center row each, and reuses recycled rows.
 */
package net.mirerex.cheyouyou.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.mirerex.cheyouyou.R;

/**
 * 个人中心菜单: 我的U币、优惠券、购买记录、扫一扫、消息、签到记录、分享、更多
 */
public class SelfCenterAdapter extends BaseAdapter {
    private Context mContext;
    private String[] mItems;

    public SelfCenterAdapter(Context context) {
        mContext = context;
        // Read once in the constructor; the menu's length and order follow the resource array.
        mItems = context.getResources().getStringArray(R.array.self_center_items);
    }

    @Override
    public int getCount() {
        return mItems.length;
    }

    @Override
    public Object getItem(int position) {
        return mItems[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the array is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_self_center, null);
        }
        ((TextView) convertView.findViewById(R.id.item_name)).setText(mItems[position]);
        return convertView;
    }
}
