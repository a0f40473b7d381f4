/*
 * Pages through banner images in a ViewPager and loops without end. getCount reports
 * Integer.MAX_VALUE, and each position wraps onto the banner list with modulo. Tapping a banner
 * starts the activity named by its BannerInfo. The upload-check-form banner sends a user with no
 * saved token to LoginActivity first and passes the intended activity in "intent_activity". The
 * context must be a MainActivity, since every launch casts to it.
 */
package net.mirerex.cheyouyou.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import net.mirerex.cheyouyou.activity.LoginActivity;
import net.mirerex.cheyouyou.activity.MainActivity;
import net.mirerex.cheyouyou.activity.UploadCheckFormActivity;
import net.mirerex.cheyouyou.domain.BannerInfo;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.UIUtils;

public class BannderAdapter extends PagerAdapter {
    private List<BannerInfo> bannerList;
    private Context mContext;
    private Intent mIntent;

    public BannderAdapter(Context context, List<BannerInfo> bannerList) {
        mContext = context;
        this.bannerList = bannerList;
    }

    @Override
    public int getCount() {
        // The very large count lets the user keep swiping in either direction. The real number of
        // banners comes from getAddsCount.
        return Integer.MAX_VALUE;
    }

    public int getAddsCount() {

        return bannerList != null ? bannerList.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // The position is wrapped onto a real banner, so with 3 banners position 7 shows banner 1.
        // The list needs at least one entry, because a count of 0 makes this modulo throw
        // ArithmeticException.
        int index = position % getAddsCount();

        final ImageView iv = new ImageView(UIUtils.getContext());
        iv.setImageResource(bannerList.get(index).getImageResourceId());
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果是上传车检表活动且未登录,先跳转到登录页,并把下一个要跳转的activity传过去
                if (UploadCheckFormActivity.class.getName().equals(bannerList.get(position % getAddsCount()).getActivityName())
                        && TextUtils.isEmpty((String) SPUtils.get(UIUtils.getContext(), "token", ""))) {
                    mIntent = new Intent(mContext, LoginActivity.class);
                    mIntent.putExtra("intent_activity", bannerList.get(position % getAddsCount()).getActivityName());
                    ((MainActivity) mContext).startActivity(mIntent);
                } else {
                    mIntent = new Intent();
                    // Sets the component by its package and class names, so BannerInfo must name
                    // an activity that exists under that package.
                    mIntent.setClassName(bannerList.get(position % getAddsCount()).getPackageName(),
                            bannerList.get(position % getAddsCount()).getActivityName());
                    ((MainActivity) mContext).startActivity(mIntent);
                }
            }
        });
        // Each page is a new ImageView added to the container, and destroyItem removes it once the
        // pager discards that position.
        container.addView(iv);
        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ImageView) object);
    }

}
