/*
 * Adapts a ServicesModel for a grid, where each cell shows one service's name and its remotely
 * loaded image over a circular background taken from a fixed rotating set of drawables. The grid
 * calls getCount and getView, and getView reads entries through getItem, so all three need
 * model.body.itemList to be non-null. Cells are recycled through a ViewHolder kept as the view
 * tag. Images are loaded through the shared BitmapUtils from BitmapHelper.
 */
package net.mirerex.cheyouyou.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.domain.ServiceModel;
import net.mirerex.cheyouyou.domain.ServicesModel;
import net.mirerex.cheyouyou.utils.BitmapHelper;

public class ServiceGrideViewAdapter extends BaseAdapter {
    private Context mContext;

    private ServicesModel model;

    private BitmapUtils bitmapUtils;

    public ServiceGrideViewAdapter(Context context, ServicesModel model) {
        this.mContext = context;
        this.model = model;
        bitmapUtils = BitmapHelper.getBitmapUtils();
    }

    @Override
    public int getCount() {
        return model.body.itemList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the entry's getItem() result, which getView casts to ServiceModel.
        return model.body.itemList.get(position).getItem();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches a cell's child views so that recycled cells skip findViewById.
     */
    private static class ViewHolder {
        private ImageView imgView;

        private TextView textView;

        private FrameLayout mCircle;
    }

    /**
     * Backgrounds cycle by position: with these nine drawables, position 10 gets index 1, the
     * second one.
     */
    private int[] mCircleBgIds = {
            R.drawable.service_navigation_search_selector,
            R.drawable.service_nearby_gas_station_selector,
            R.drawable.service_peccancy_search_selector,
            R.drawable.service_car_number_selector,
            R.drawable.service_maintain_remind_selector,
            R.drawable.service_car_check_remind_selector,
            R.drawable.service_drivding_license_expire_selector,
            R.drawable.service_insurance_expire_selector,
            R.drawable.service_maintain_appintment_selector
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_service_grid_view, null);
            holder.imgView = (ImageView) convertView.findViewById(R.id.item_img_view);
            holder.textView = (TextView) convertView.findViewById(R.id.item_text_view);
            holder.mCircle = (FrameLayout) convertView.findViewById(R.id.fl_circle);
            // The holder must be tagged here, because the recycle branch below reads it back from
            // the tag.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ServiceModel info = (ServiceModel) getItem(position);
        holder.textView.setText(info.getName());
        holder.mCircle.setBackgroundResource(mCircleBgIds[position % mCircleBgIds.length]);
        bitmapUtils.display(holder.imgView, info.getImage_url());
        return convertView;
    }

    /**
     * Parses the id of the entry three places before position, so position 5 reads index 2; it
     * returns -1 only when no model was given, and a non-numeric id throws NumberFormatException.
     */
    public int getServiceId(int position) {
        return model != null ? Integer.parseInt(model.body.itemList.get(position - 3).getItem().getId()) : -1;
    }
}
