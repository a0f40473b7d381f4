/*
 * Base class for the app's fragments: it hides the title bar and hands view creation to each
 * subclass's initView.
 */
package net.mirerex.cheyouyou.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.srain.cube.mints.base.TitleBaseFragment;

/**
 * Fragment基类--隐藏标题栏
 */
public abstract class BaseFragment extends TitleBaseFragment {

    protected Context mContext;


    /**
     * 初始化View
     */
    protected abstract View initView(LayoutInflater inflater);

    /**
     * Stores the activity as mContext before initView runs, so subclasses can use it while they
     * build their views.
     */
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        mContext = getActivity();
        hideTitlebar();
        return initView(inflater);
    }

    @Override
    public void onPause() {
        super.onPause();
        // 内存回收
        System.gc();
    }
}
