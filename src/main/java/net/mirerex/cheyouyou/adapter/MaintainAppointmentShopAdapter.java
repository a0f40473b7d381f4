/*
 * Lists service shops and keeps a separate list of map coordinates built from LAT and LNG strings.
 * Rows and coordinates come from two different model lists the caller passes in, so they need not
 * match in length or order. updateData appends rows to the existing list but rebuilds the
 * coordinates from scratch. Tapping a row's select area calls selectThisShop on the context, which
 * therefore has to be a SelectShopActivity.
 */
package net.mirerex.cheyouyou.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.activity.SelectShopActivity;
import net.mirerex.cheyouyou.domain.MaintainAppointModel;

public class MaintainAppointmentShopAdapter extends BaseAdapter {
    private Context mContext;
    private List<MaintainAppointModel> mShopList;
    /**
     * Rebuilt by setShopPosition. getShopPositionList hands out this same list object.
     */
    private List<LatLng> mShopPositionList;

    public MaintainAppointmentShopAdapter(Context context,
                                          List<MaintainAppointModel> shopList,
                                          List<MaintainAppointModel> mapShopList) {
        this.mContext = context;
        this.mShopList = shopList;
        mShopPositionList = new ArrayList<LatLng>();
        setShopPosition(mapShopList);
    }

    /**
     * A null list leaves the current positions untouched. Otherwise they are cleared and rebuilt,
     * and Double.parseDouble throws on a non-numeric coordinate, which stops the rebuild partway.
     */
    private void setShopPosition(List<MaintainAppointModel> shopList) {
        if (shopList != null) {
            mShopPositionList.clear();
            for (MaintainAppointModel model : shopList) {
                mShopPositionList.add(new LatLng(Double.parseDouble(model.getLAT()),
                                                 Double.parseDouble(model.getLNG())));
            }
        }
    }

    public List<LatLng> getShopPositionList() {
        return mShopPositionList;
    }

    @Override
    public int getCount() {
        // A null shop list counts as zero rows.
        return mShopList != null ? mShopList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mShopList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(mContext, R.layout.item_maintain_appointment, null);
            holder.mShopName = (TextView) convertView.findViewById(R.id.tv_shop_name);
            holder.mShopAddress = (TextView) convertView.findViewById(R.id.tv_shop_address);
            holder.mShopDistance = (TextView) convertView.findViewById(R.id.shop_loaction);
            holder.mSelectThisShop = (LinearLayout) convertView
                    .findViewById(R.id.select_this_shop);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final MaintainAppointModel info = (MaintainAppointModel) getItem(position);
        holder.mShopName.setText(info.getU_COMPANY_NAME());
        holder.mShopAddress.setText(info.getU_COMPANY_ADDRESS());

        // Reset on each bind so the tap always selects the shop shown at this position.
        holder.mSelectThisShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SelectShopActivity) mContext).selectThisShop(info);
            }
        });
        // Parses the km string and shows it with one decimal, then "公里". "3.46" is shown as
        // "3.5公里".
        holder.mShopDistance.setText(new Formatter().format("%.1f",
                                                            Double.parseDouble(info.getKm())).
                                             toString() + "公里");

        return convertView;
    }

    public void updateData(List<MaintainAppointModel> maintainList,
                           List<MaintainAppointModel> mapShopList) {
        // New rows are added to the same list object the constructor received, so the caller's
        // list grows as well.
        mShopList.addAll(maintainList);
        // Coordinates are replaced by the new map list, not appended, unlike the rows.
        setShopPosition(mapShopList);
        notifyDataSetChanged();
    }

    /**
     * Returns the live row list, including every page appended by updateData.
     */
    public List<MaintainAppointModel> getShopsInfoList() {
        return mShopList;
    }

    /**
     * Filled once when a row is inflated and stored as its tag for reuse.
     */
    private static class Holder {
        TextView mShopName;
        TextView mShopAddress;
        TextView mShopDistance;
        LinearLayout mSelectThisShop;
    }
}
