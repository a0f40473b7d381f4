/*
 * Supplies the pages of a ViewPager banner. Each page is an ImageView that loads an AddsInfo image
 * URL and, on tap, opens a screen chosen from the ad's flags. getCount reports Integer.MAX_VALUE
 * so the pager can keep scrolling, while instantiateItem maps each position back to an ad by
 * taking position modulo getAddsCount. instantiateItem adds each page to the container and
 * destroyItem removes it; isViewFromObject matches the two by identity.
 */
package net.mirerex.cheyouyou.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import net.mirerex.cheyouyou.activity.AdsActivity;
import net.mirerex.cheyouyou.activity.BuyGasolineActivity;
import net.mirerex.cheyouyou.activity.LoginActivity;
import net.mirerex.cheyouyou.activity.MainActivity;
import net.mirerex.cheyouyou.activity.selfcenter.CheckInRecordActivity;
import net.mirerex.cheyouyou.domain.AddsInfo;
import net.mirerex.cheyouyou.utils.BitmapHelper;
import net.mirerex.cheyouyou.utils.LoginUtils;
import net.mirerex.cheyouyou.utils.UIUtils;

public class PictureAdapter extends PagerAdapter {
	private Context mContext;
	/**
	 * Shared by all pages; each tap overwrites it with a newly built Intent before starting it.
	 */
	private Intent mIntent;
	private List<AddsInfo> addsList;

	public PictureAdapter(Context context, List<AddsInfo> addsList) {
		mContext = context;
		this.addsList = addsList;
	}

	public int getCount() {
		return Integer.MAX_VALUE;// 成无限轮播
	}

	/**
	 * Gives the real number of ads, or 0 when the list is null.
	 */
	public int getAddsCount() {
		return addsList != null ? this.addsList.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With 3 ads, position 7 maps to index 1. The list needs at least one ad: with a count of
		// 0 the modulo throws ArithmeticException.
		final int index = position % getAddsCount();

		ImageView iv = new ImageView(UIUtils.getContext());
		BitmapHelper.getBitmapUtils()
				.display(iv, addsList.get(index).getImageUrl());

		// The listener looks the ad up again by the captured index at tap time. The Intent is
		// started through the adapter's context cast to MainActivity, so the adapter must be built
		// with that activity or a tap throws ClassCastException.
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AddsInfo addsInfo = addsList.get(index);
				boolean isNeedLogin = addsInfo.isNeedLogin();
				// A login-required ad sends a logged-out user to LoginActivity with an empty
				// intent_activity extra. Otherwise, or when no login is needed, a pageType of "1"
				// opens AdsActivity with the ad as extra, a whichPage of "1" opens
				// CheckInRecordActivity, and anything else opens BuyGasolineActivity.
				if (isNeedLogin) {
					// 若为true, 判断是否已登录,没有登录提示登录
					if (!LoginUtils.isLogin()) {
						mIntent = new Intent(UIUtils.getContext(),
								LoginActivity.class);
						mIntent.putExtra("intent_activity", "");
					} else {
						// 已登录
						if ("1".equals(addsInfo.getPageType())) {
							// 广告界面
							mIntent = new Intent(UIUtils.getContext(),
									AdsActivity.class);
							mIntent.putExtra("adds_info",
									addsList.get(index));
						} else {
							// 活动界面
							if ("1".equals(addsInfo.getWhichPage())) {
								// 签到
								mIntent = new Intent(UIUtils.getContext(),
										CheckInRecordActivity.class);
							} else {
								// 加油券
								mIntent = new Intent(UIUtils.getContext(),
										BuyGasolineActivity.class);
							}

						}
					}
				} else {
					// 若为false,不需要登录，直接可以进入
					if ("1".equals(addsInfo.getPageType())) {
						// 广告界面
						mIntent = new Intent(UIUtils.getContext(),
								AdsActivity.class);
						mIntent.putExtra("adds_info",
								addsList.get(index));
					} else {
						// 活动界面
						if ("1".equals(addsInfo.getWhichPage())) {
							// 签到
							mIntent = new Intent(UIUtils.getContext(),
									CheckInRecordActivity.class);
						} else {
							// 加油券
							mIntent = new Intent(UIUtils.getContext(),
									BuyGasolineActivity.class);
						}

					}
				}

				((MainActivity) mContext).startActivity(mIntent);
			}
		});

		container.addView(iv);
		return iv;
	}

	/**
	 * Removes the ImageView that instantiateItem added and returned for this position.
	 */
	public void destroyItem(ViewGroup container, int position, Object object) {

		container.removeView((ImageView) object);
	}
}
