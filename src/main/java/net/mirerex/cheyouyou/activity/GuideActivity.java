/*
 * Shows the first-launch guide: a ViewPager of GuidePagerAdapter pages above a row of dot
 * indicators, one dot per entry in GuidePagerAdapter.IMG_IDS. On each page change every dot is
 * reset to normal and the dot at the new page's index is focused, so the child index of each dot
 * must equal its page index.
 */
package net.mirerex.cheyouyou.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.adapter.GuidePagerAdapter;
import net.mirerex.cheyouyou.utils.DensityUtils;
import net.mirerex.cheyouyou.utils.SPUtils;

/**
 * 首次启动软件时引导界面
 */
public class GuideActivity extends BaseActivity implements android.support.v4.view.ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    private LinearLayout mDotWraper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        // The first-start flag is cleared as soon as the guide opens, not when the user finishes
        // it.
        SPUtils.put(this, "is_first_start", false);

        initView();
        initData();
    }

    //初始化数据,为ViewPager设置适配器
    private void initData() {
        mViewPager.setAdapter(new GuidePagerAdapter(this));
        mViewPager.setOnPageChangeListener(this);
    }

    //初始化视图
    private void initView() {
        setContentView(R.layout.activity_guide);
        mViewPager = (ViewPager) findViewById(R.id.guide_pager);
        mDotWraper = (LinearLayout) findViewById(R.id.dot_wraper);

        initDots();

    }



    //初始化小点
    private void initDots() {
        // One dot per guide image, added in order so that dot index matches page index.
        int len = GuidePagerAdapter.IMG_IDS.length;

        // o o o
        for (int i = 0; i < len; i++) {
            ImageView v = new ImageView(this);

            // 第一个图标是选中的状态,margin-left: 0
            if (i == 0) {
                // The first dot starts focused to match page 0 and has no left margin.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, 0, 0);
                v.setImageResource(R.drawable.dot_focus);
                v.setLayoutParams(lp);
            } else {// 需要设置margin-left, 并且是默认状态的图标
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Each later dot sits 22 dp from its left neighbour.
                lp.setMargins(DensityUtils.dp2px(this, 22), 0, 0, 0);
                v.setImageResource(R.drawable.dot_normal);
                v.setLayoutParams(lp);
            }

            mDotWraper.addView(v);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // All dots are cleared first and then one is focused, so exactly one dot is marked after
        // each page change.
        clearDotStatus();
        setFocusedDot(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    //设置当前点聚焦
    private void setFocusedDot(int position) {
        ImageView img = (ImageView) mDotWraper.getChildAt(position);
        img.setImageResource(R.drawable.dot_focus);
    }

    //将所有点设置为普通状态的点
    private void clearDotStatus() {
        int count = mDotWraper.getChildCount();
        for (int i = 0; i < count; i++) {
            ImageView img = (ImageView) mDotWraper.getChildAt(i);
            img.setImageResource(R.drawable.dot_normal);
        }
    }

}
