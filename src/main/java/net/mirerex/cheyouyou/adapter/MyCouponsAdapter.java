/*
 * Shows a list of coupons and draws each row by its type code. Rows of type "1" get the oil
 * styling, a number, a composed multi-line description and a use button. Rows of type "2" show a
 * money amount and a status label only once the coupon is used. Tapping use on an unused type "1"
 * coupon remembers that coupon and asks the hosting MyCouponsActivity to open
 * ManagementAdressActivity for a result, so the context passed in must be that activity.
 */
package net.mirerex.cheyouyou.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.activity.ManagementAdressActivity;
import net.mirerex.cheyouyou.activity.selfcenter.MyCouponsActivity;
import net.mirerex.cheyouyou.domain.CouponsInfo;
import net.mirerex.cheyouyou.utils.UIUtils;

/**
 * 我的优惠券Adapter
 */
public class MyCouponsAdapter extends BaseAdapter {
	

	private Context mContext;
	/**
	 * Held as given, not copied, so the caller and this adapter share the same list and updateData
	 * grows the caller's list too.
	 */
	private List<CouponsInfo> mCouponList;
	/**
	 * The coupon whose use button was tapped most recently; it is set just before the address
	 * screen opens and stays null until the first tap.
	 */
	private CouponsInfo mClickedCouponsInfo;

	public MyCouponsAdapter(Context context, List<CouponsInfo> couponList) {
		this.mContext = context;
		this.mCouponList = couponList;
	}
	@Override
	public int getCount() {
		return mCouponList.size();
	}

	/**
	 * Appends rather than replaces, so passing items that are already shown displays them twice.
	 */
	public void updateData(List<CouponsInfo> newData) {
		mCouponList.addAll(newData);
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return mCouponList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			// The holder is built once per inflated row and kept in the view's tag, so recycled
			// rows skip the findViewById lookups.
			convertView = View.inflate(UIUtils.getContext(),R.layout.item_my_coupons, null);
			
			holder.bg = (RelativeLayout)convertView.findViewById(R.id.item_bg);
			holder.mCouponsName = (TextView) convertView.findViewById(R.id.coupons_name);
			holder.mCouponseNumber = (TextView)convertView.findViewById(R.id.coupons_id);
			holder.mCouponsContent = (TextView)convertView.findViewById(R.id.coupons_content);
			holder.mFirstDate = (TextView) convertView.findViewById(R.id.coupons_date);
			holder.mCouponsStatus = (TextView)convertView.findViewById(R.id.btn_coupons_status);
			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}
		
		final CouponsInfo info = (CouponsInfo) getItem(position);
		holder.mCouponsName.setText(info.getCouponsTitle());
		// The type code is compared as a string; calling equals on the literal means a null type
		// matches no branch instead of throwing.
		if ("1".equals(info.getCouponsType())) {
			////////////机油/////////////////
			holder.bg.setBackgroundResource(R.drawable.bg_coupons_machine_oil);///设置机油item的背景图片
			holder.mCouponsName.setTextColor(UIUtils.getResource().getColor(R.color.text_color_maintain));
			holder.mCouponseNumber.setText(info.getNumber());
			holder.mCouponseNumber.setTextColor(UIUtils.getResource().getColor(R.color.text_color_maintain));
			holder.mCouponsContent.setText(makeCouponsContent(info));
			holder.mCouponsStatus.setVisibility(View.VISIBLE);
			if (info.isUsed()) {
				holder.mCouponsStatus.setText("已使用");
				holder.mCouponsStatus.setTextColor(UIUtils.getResource().getColor(R.color.text_color_used));
				holder.mCouponsStatus.setClickable(false);
				holder.mCouponsStatus.setBackgroundResource(R.drawable.coupons_status_disabled);
			}else {
				holder.mCouponsStatus.setText("使用");
				holder.mCouponsStatus.setTextColor(UIUtils.getResource().getColor(R.color.text_color_unused));
				holder.mCouponsStatus.setBackgroundResource(R.drawable.coupons_status_selector);
				
				// The coupon is captured in a final local, so each listener acts on the coupon it
				// was bound with.
				holder.mCouponsStatus.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//打开管理地址，进行选择
						Intent intent = new Intent(mContext,ManagementAdressActivity.class);
						// Stored before the activity starts because the result for
						// GET_ADDRESS_REQUEST_CODE comes back later and getCouponsInfo then
						// reports this coupon.
						mClickedCouponsInfo = info;
						((MyCouponsActivity)mContext).startActivityForResult(intent, MyCouponsActivity.GET_ADDRESS_REQUEST_CODE);//以请求码为1开启活动
					}
				});
			}
		}else if ("2".equals(info.getCouponsType())) {
			////////////加油卡///////////////////
			holder.bg.setBackgroundResource(R.drawable.bg_coupons_gasoline);
			holder.mCouponsName.setTextColor(UIUtils.getResource().getColor(R.color.text_color_gasoline));
			// The amount gets a yuan suffix, e.g. 50 is shown as "50元".
			holder.mCouponseNumber.setText(info.getGasolineCouponsMoney()+"元");
			holder.mCouponseNumber.setTextColor(UIUtils.getResource().getColor(R.color.text_color_gasoline));
			holder.mCouponsContent.setText(info.getCouponsContent());
			//加油卡优惠券使用已使用状态
			if (info.isUsed()) {
				holder.mCouponsStatus.setVisibility(View.VISIBLE);
				holder.mCouponsStatus.setText("已使用");
				holder.mCouponsStatus.setTextColor(UIUtils.getResource().getColor(R.color.text_color_used));
				holder.mCouponsStatus.setClickable(false);
				holder.mCouponsStatus.setBackgroundResource(R.drawable.coupons_status_disabled);
			}else {
				// Unused type "2" coupons show no status label, and GONE also frees the space the
				// label would take.
				holder.mCouponsStatus.setVisibility(View.GONE);
			}
		}
		// Both ends are joined with " 至 ", e.g. start "A" and end "B" give "A 至 B".
		holder.mFirstDate.setText(info.getStartTime()+" 至 "+info.getEndTime());		
		
		return convertView;
	}
	
	private static class Holder {
		private RelativeLayout bg;
		private TextView mCouponsName;
		private TextView mCouponseNumber;
		private TextView mCouponsContent;
		private TextView mFirstDate;
		private TextView mSecondDate;
		private TextView mCouponsStatus;  
	}
	
	/**
	 * Builds the description from name, content and U-coin count, skipping blank parts; name and
	 * content must be non-null because trim runs before the empty check. Example: name " Oil
	 * change ", content "5L", uub "10" gives "Oil change\n5L\nU币10个", and with uub "0" the last
	 * line is left out.
	 */
	private String makeCouponsContent(CouponsInfo info){
		
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(info.getCouponsName().trim())) {
			sb.append(info.getCouponsName().trim());
		}
		if (!TextUtils.isEmpty(info.getCouponsContent().trim())) {
			sb.append("\n"+info.getCouponsContent().trim());
		}
		// A uub of "0" or a blank value both skip the U-coin line; the value must be non-null
		// because trim is called on it.
		if (!"0".equals(info.getUub()) && !TextUtils.isEmpty(info.getUub().trim())) {
			sb.append("\nU币"+info.getUub()+"个");
		}
		
		
		return sb.toString();
	}
	/**
	 * 有返回值（跳转到activity选择地址），响应返回值的结果
	 * @return
	 */
	public  CouponsInfo getCouponsInfo(){
		return mClickedCouponsInfo!=null ? mClickedCouponsInfo :null;  
	}
	/**
	 * 获取优惠券信息集合
	 * @return
	 */
	public List<CouponsInfo> getCouponsInfoList(){
		return mCouponList;
	}
}
