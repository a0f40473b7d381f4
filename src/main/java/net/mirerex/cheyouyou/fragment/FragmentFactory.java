/*
 * Hands out one fragment per tab position, creating a ServiceFragment, HomeFragment or
 * SelfCenterFragment on the first request and returning that same instance from a static
 * SparseArray afterwards.
 */
package net.mirerex.cheyouyou.fragment;

import android.util.SparseArray;

/**
 * Fragment的工厂类, 用于生产Fragment, 按位置缓存
 */
public class FragmentFactory {
    public static final int SERVICE = 0;
    public static final int HOME = 1;
    public static final int SELF_CENTER = 2;
    private static SparseArray<BaseFragment> mFragments;

    /**
     * 根据位置返回对应的Fragment
     */
    public static BaseFragment newFragment(int position) {
        if (null == mFragments) {
            mFragments = new SparseArray<>();
        }
        // A position other than 0, 1 or 2 matches no case, so null is stored and returned.
        BaseFragment f = mFragments.get(position);
        if (null == f) {
            switch (position) {
                case SERVICE:
                    f = new ServiceFragment();
                    break;
                case HOME:
                    f = new HomeFragment();
                    break;
                case SELF_CENTER:
                    f = new SelfCenterFragment();
                    break;
            }
            mFragments.put(position, f);
        }
        return mFragments.get(position);
    }
}
