/*
 * Shows two product lists in one ListView, each introduced by a header row. Position 0 heads the
 * recommended list and its goods fill positions 1 to R, where R is that list's size. Position R+1
 * heads the more-choices list, whose goods fill the remaining rows. The constructor and updateData
 * copy both lists into mAllGoodsInfoList, whose size drives getCount, and getItem and
 * getItemViewType map positions back onto the two lists. Goods rows show the name, photo, small
 * icons and up to two price specs; their buy button opens OrderDetailsActivity with the chosen
 * goods and a stored default volume.
 */
package net.mirerex.cheyouyou.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.activity.OrderDetailsActivity;
import net.mirerex.cheyouyou.activity.selfcenter.UsualQuestionsActivity;
import net.mirerex.cheyouyou.domain.BrandGoodsModel.BrandGoodsInfo;
import net.mirerex.cheyouyou.utils.BitmapHelper;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.UIUtils;

public class SelectedMachineOilDetailAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Both source lists are held by reference; updateData appends to them and the getters return
	 * them.
	 */
	private List<BrandGoodsInfo> mRecommentGoodsInfoList;
	private List<BrandGoodsInfo> mMoreRecommentGoodsInfoList;
	/**
	 * Holds the recommended goods followed by the more-choices goods; it is read by getCount and
	 * getItem and rebuilt on each update.
	 */
	private List<BrandGoodsInfo> mAllGoodsInfoList;
	private Intent mIntent;
	private BitmapUtils bitmapUtils;

	/**
	 * 
	 * @param mRecommentGoodsInfoList
	 *            为你推荐的商品集合
	 * @param mMoreRecommentGoodsInfoList
	 *            更多选择商品集合
	 */
	public SelectedMachineOilDetailAdapter(Context context,
			List<BrandGoodsInfo> mRecommentGoodsInfoList,
			List<BrandGoodsInfo> mMoreRecommentGoodsInfoList) {
		mContext = context;
		this.mRecommentGoodsInfoList = mRecommentGoodsInfoList;
		this.mMoreRecommentGoodsInfoList = mMoreRecommentGoodsInfoList;
		// Both constructor lists must be non-null, since addAll throws on null.
		mAllGoodsInfoList = new ArrayList<BrandGoodsInfo>();
		mAllGoodsInfoList.addAll(this.mRecommentGoodsInfoList);
		mAllGoodsInfoList.addAll(this.mMoreRecommentGoodsInfoList);

		bitmapUtils = BitmapHelper.getBitmapUtils();
	}

	@Override
	public int getCount() {
		// Two header rows are added whenever any goods exist. For example, 3 recommended and 4
		// more goods give 9 rows, while no goods at all give an empty list with no headers.
		return mAllGoodsInfoList.size() > 0 ? mAllGoodsInfoList.size() + 2 : 0;
	}

	@Override
	public Object getItem(int position) {

		// With R = 3, positions 1 to 3 return mAllGoodsInfoList entries 0 to 2, which are the
		// recommended goods. Positions 5 and up return more-list index position-5. Positions 0 and
		// 4 are headers and return null.
		if (position != 0 && position <= mRecommentGoodsInfoList.size()) {
			return mAllGoodsInfoList.get(position - 1);
		} else {
			if (position >= mRecommentGoodsInfoList.size() + 2) {
				return mMoreRecommentGoodsInfoList.get(position
						- mRecommentGoodsInfoList.size() - 2);
			} else {
				return null;
			}
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 marks a header (positions 0 and R+1) and type 1 a goods row. getViewTypeCount
		// returns 2, so the list keeps a separate recycle pool for each type.
		return position == 0 || position == mRecommentGoodsInfoList.size() + 1 ? 0
				: 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;

		// A header row is inflated anew each time: its text and question link depend on which of
		// the two headers it is, and a recycled one may have been the other.
		if (convertView == null || getItemViewType(position) == 0) {
			switch (getItemViewType(position)) {
			// 单个文本条目
			case 0:
				convertView = View.inflate(mContext,
						R.layout.single_text_view, null);
				RelativeLayout mTvItem = (RelativeLayout) convertView
						.findViewById(R.id.tv_item);
				TextView tv = (TextView) convertView.findViewById(R.id.tv);
				RelativeLayout mRlCommonProblem = (RelativeLayout) convertView.findViewById(R.id.rl_common_problem);
				// Header text and the question link's visibility are set only here, when a header
				// view is inflated.
				if(position == 0){
					tv.setText("为您推荐");
					mRlCommonProblem.setVisibility(View.VISIBLE);
					// The link opens UsualQuestionsActivity with a fixed page address under the
					// usual_questions_url key.
					mRlCommonProblem.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,UsualQuestionsActivity.class);
							intent.putExtra("usual_questions_url", "http://api.example/api/questions.html");
							mContext.startActivity(intent);
							
						}
					});
				}
				// When R is 0, position 0 is also R+1, so this second check relabels the only
				// header as more-choices and hides the question link.
				if (position == mRecommentGoodsInfoList.size() + 1) {
					tv.setText("更多选择");
					mRlCommonProblem.setVisibility(View.GONE);
				}

				convertView.setTag(mTvItem);
				break;
			case 1:
				// A goods row keeps its views in a Holder tag, so a recycled row skips the
				// lookups.
				holder = new Holder();
				convertView = View.inflate(mContext, R.layout.item_recommned_oil, null);
				holder.littleIconContainer = (LinearLayout) convertView		// 小图标
						.findViewById(R.id.little_icon_container);
				holder.mbuy = (TextView) convertView.findViewById(R.id.buy);		//立即购买
				holder.mOilDescription = (TextView) convertView
						.findViewById(R.id.oil_description);
				holder.mGoodsName = (TextView) convertView.findViewById(R.id.oil_type); 		// 汽油名称
				holder.mFirstPrice = (TextView) convertView.findViewById(R.id.price);			//汽油价格
				holder.mFirstUuGiving = (TextView) convertView
						.findViewById(R.id.first_giving);		//u币赠送
				holder.mSecondPrice = (TextView) convertView
						.findViewById(R.id.price_second);				//第二个价格
				holder.mSecondUuGiving = (TextView) convertView
						.findViewById(R.id.sencond_giving);
				holder.mOliPic = (ImageView) convertView
						.findViewById(R.id.icon_oil);
				holder.mOilVolumeFirst = (TextView) convertView
						.findViewById(R.id.capacity);			//容量
				holder.mOilVolumeSecond = (TextView) convertView
						.findViewById(R.id.second_capacity);
				holder.mSecondLargessInfo = (RelativeLayout) convertView
						.findViewById(R.id.rr_second_price);
				convertView.setTag(holder);
				break;
			}
		} else {
			switch (getItemViewType(position)) {
			case 0:
				RelativeLayout tag = (RelativeLayout) convertView.getTag();
				break;
			case 1:
				holder = (Holder) convertView.getTag();
				break;
			}
		}
		
		if (getItemViewType(position) == 1) {
			// getItem returns a goods entry for every type-1 position (1 to R, and R+2 and up), so
			// this cast never receives a header's null.
			BrandGoodsInfo info = (BrandGoodsInfo) getItem(position);
			// The small icons are rebuilt only when D_GOODS_TYPE is non-empty; otherwise a recycled
			// row's icons are cleared.
			if (!TextUtils.isEmpty(info.D_GOODS_TYPE)) {
				initLittleIcon(holder, info);
			} else {
				holder.littleIconContainer.removeAllViews();
			}
			bitmapUtils.display(holder.mOliPic, info.G_PHOTO);
			holder.mGoodsName.setText(info.G_NAME);//汽油名称
			holder.mOilDescription.setText(info.G_TEST);

			// info.list must hold at least one spec. The first spec fills the first price block,
			// with "L" appended to the capacity, e.g. "4" shows as "4L".
			holder.mOilVolumeFirst
					.setText(info.list.get(0).getG_SPEC() + "L");
			holder.mFirstPrice.setText(info.list.get(0).getG_PRICE());
			holder.mFirstUuGiving.setText(info.list.get(0).getG_UUB());

			// A second spec, when present, fills the second block; otherwise the block is set
			// INVISIBLE, which keeps its space. Either way a recycled row does not show the
			// previous goods' second price.
			if (info.list.size() >= 2) {
				holder.mSecondLargessInfo.setVisibility(View.VISIBLE);
				holder.mOilVolumeSecond.setText(info.list.get(1).getG_SPEC()
						+ "L");
				holder.mSecondPrice.setText(info.list.get(1).getG_PRICE());
				holder.mSecondUuGiving.setText(info.list.get(1).getG_UUB());
			} else {
				holder.mSecondLargessInfo.setVisibility(View.INVISIBLE);
			}

			// A new listener is set on each bind and captures this row's position, so a recycled
			// button acts on the goods it now shows.
			holder.mbuy.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mIntent = new Intent(mContext, OrderDetailsActivity.class);
					// 为你推荐在这个范围内就选传入第一个集合的信息
					if (position <= mRecommentGoodsInfoList.size()) {
						mIntent.putExtra("goods_info",
								mRecommentGoodsInfoList
										.get(position - 1));
					}

					// 更多相选就传入对应的第二个集合的信息
					if (position > mRecommentGoodsInfoList.size()) {
						mIntent.putExtra(
								"goods_info",
								mMoreRecommentGoodsInfoList
										.get(position
												- mRecommentGoodsInfoList.size()
												- 2));
					}

					// 商品默认的容量
					final String oilVolume = (String) SPUtils.get(
							UIUtils.getContext(), "oil_volume", "4");
					// The default volume is read from SPUtils under the key oil_volume, falls back
					// to "4" when nothing is stored, and is passed on as a String.
					mIntent.putExtra("oil_volume", oilVolume);
					mContext.startActivity(mIntent);
				}
			});
		}
		return convertView;
	}

	/**
	 * Clears the container, then adds one ImageView per ';'-separated URL in D_GOODS_TYPE, so
	 * "a;b" gives two icons and a trailing ';' adds none. The layout params are read after addView
	 * because the LinearLayout attaches default params then. Each icon is sized 75 by 27 pixels
	 * with a 10-pixel left margin.
	 */
	private void initLittleIcon(Holder holder, BrandGoodsInfo info) {
		holder.littleIconContainer.removeAllViews();
		String[] iconUrls = info.D_GOODS_TYPE.split(";");
		for (String url : iconUrls) {
			ImageView iv = new ImageView(UIUtils.getContext());
			bitmapUtils.display(iv, url);
			holder.littleIconContainer.addView(iv);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv
					.getLayoutParams();
			lp.width = 75;
			lp.height = 27;
			lp.leftMargin = 10;
			iv.setLayoutParams(lp);
		}
	}

	/**
	 * Appends to both source lists, then rebuilds the total; both arguments must be non-null.
	 * Since R grows, the second header moves down: when R goes from 3 to 5, it shifts from
	 * position 4 to position 6.
	 */
	public void updateData(List<BrandGoodsInfo> mRecommentGoodsInfoList,
			List<BrandGoodsInfo> mMoreRecommentGoodsInfoList) {

		this.mRecommentGoodsInfoList.addAll(mRecommentGoodsInfoList);
		this.mMoreRecommentGoodsInfoList.addAll(mMoreRecommentGoodsInfoList);
		// 重建总集合, 避免重复
		mAllGoodsInfoList.clear();
		mAllGoodsInfoList.addAll(this.mRecommentGoodsInfoList);
		mAllGoodsInfoList.addAll(this.mMoreRecommentGoodsInfoList);
		notifyDataSetChanged();
	}

	/**
	 * Holds the views of one goods row from item_recommned_oil, including both price blocks and
	 * the icon strip.
	 */
	private static class Holder {
		TextView mFirstUuGiving;
		TextView mOilVolumeFirst;
		TextView mGoodsName;
		TextView mbuy;
		ImageView mHotOffer;
		TextView mSecondUuGiving;
		TextView mOilVolumeSecond;
		TextView mOilDescription;
		TextView mFirstPrice;
		TextView mSecondPrice;
		ImageView mOliPic;
		RelativeLayout mSecondLargessInfo;
		LinearLayout littleIconContainer;
	}

	/**
	 * These getters return the live lists. Changing them outside updateData leaves
	 * mAllGoodsInfoList and the count out of step until the next updateData.
	 */
	public List<BrandGoodsInfo> getRecommentGoodsInfoList() {
		return mRecommentGoodsInfoList;
	}

	public List<BrandGoodsInfo> getMoreRecommentGoodsInfoList() {
		return mMoreRecommentGoodsInfoList;
	}

	public List<BrandGoodsInfo> getAllGoodsInfoList() {
		return mAllGoodsInfoList;
	}

}
