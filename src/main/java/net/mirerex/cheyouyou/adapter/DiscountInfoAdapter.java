/*
 * Builds ViewPager pages that each show a discount figure and a caption stacked one character per
 * line. instantiateItem inflates a page and splits the discount string at its dot into a whole
 * part and a decimal part. It hides the dot and decimal views when the decimal part parses to
 * zero, then adds the page to the container. destroyItem removes the page again. isViewFromObject
 * compares by identity because the page view itself is the key object.
 */
package net.mirerex.cheyouyou.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.domain.DiscountInfo;
import net.mirerex.cheyouyou.utils.UIUtils;

public class DiscountInfoAdapter extends PagerAdapter {
    private List<DiscountInfo> mDiscountInfo;

    public DiscountInfoAdapter(List<DiscountInfo> discountInfo) {
        this.mDiscountInfo = discountInfo;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return mDiscountInfo == null ? 0 : mDiscountInfo.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view = View.inflate(UIUtils.getContext(), R.layout.item_discount, null);
        TextView tenView = (TextView) view.findViewById(R.id.discount_ten);
        ImageView dotView = (ImageView) view.findViewById(R.id.dot);
        TextView geView = (TextView) view.findViewById(R.id.discount_ge);
        TextView monthView = (TextView) view.findViewById(R.id.month);

        DiscountInfo discountInfo = mDiscountInfo.get(position);
        // The discount needs a dot followed by digits. "8.5" shows "8", a dot and "5", while "9.0"
        // shows only "9".
        String[] dis = discountInfo.getDiscount().split("\\.");
        tenView.setText(dis[0]);
        if (Integer.parseInt(dis[1]) == 0) {
            dotView.setVisibility(View.INVISIBLE);
            geView.setVisibility(View.INVISIBLE);
        } else {
            dotView.setVisibility(View.VISIBLE);
            geView.setVisibility(View.VISIBLE);
            geView.setText(dis[1]);
        }

        monthView.setText(formatString(discountInfo.getMsg()));

        container.addView(view);

        return view;
    }

    /**
     * Puts a newline between each pair of characters so the text reads vertically. "ABC" becomes
     * "A\nB\nC", and an empty string stays empty.
     */
    private String formatString(String msg) {
        char[] charArray = msg.toCharArray();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < charArray.length; i++) {
            sb.append(charArray[i]);
            if (i == charArray.length - 1) {
                break;
            }
            sb.append("\n");
        }
        return sb.toString();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem, so it can be removed directly.
        container.removeView((View) object);
    }

}
