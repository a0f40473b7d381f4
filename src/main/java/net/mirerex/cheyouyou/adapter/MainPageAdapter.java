/*
 * Backs the main ViewPager with three fragments, each built by FragmentFactory.newFragment for its
 * position.
 */
package net.mirerex.cheyouyou.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import net.mirerex.cheyouyou.fragment.FragmentFactory;

/**
 * 主页的三个页面: 服务、首页、个人中心
 */
public class MainPageAdapter extends FragmentPagerAdapter {

    public MainPageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return FragmentFactory.newFragment(position);
    }

    @Override
    public int getCount() {
        // Fixed at three, so FragmentFactory is asked only for positions 0 to 2.
        return 3;
    }
}
