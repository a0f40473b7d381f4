/*
 * Supplies the guide ViewPager with one full-size ImageView per drawable in IMG_IDS, and tapping
 * the last image opens MainActivity and finishes the host. Each page view is built on demand and
 * added to the container, and the view itself serves as the page key.
 */
package net.mirerex.cheyouyou.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.activity.MainActivity;

/**
 * 引导页图片，点击最后一页进入主页
 */
public class GuidePagerAdapter extends PagerAdapter {

    /**
     * Page count and order come from this array, so adding a drawable adds a page and moves the
     * tap-to-enter to the new last page.
     */
    public static int[] IMG_IDS = {R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3};

    private Context mContext;

    public GuidePagerAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return IMG_IDS.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds because instantiateItem returns the view itself as the key object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView iv = new ImageView(mContext);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        iv.setImageResource(IMG_IDS[position]);
        // Only the last page gets a listener; with three images that is position 2.
        if (position == IMG_IDS.length - 1) {
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The context must be an Activity, because it is cast in order to finish the
                    // guide screen.
                    mContext.startActivity(new Intent(mContext, MainActivity.class));
                    ((Activity) mContext).finish();
                }
            });
        }
        container.addView(iv);
        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
