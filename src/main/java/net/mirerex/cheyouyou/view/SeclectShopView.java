/*
 * Shows exactly one child at a time: moveToIndex makes that child VISIBLE and every other child
 * GONE, and the first child is shown once inflation finishes.
 */
package net.mirerex.cheyouyou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 选择店铺的容器：第0个子视图是店铺列表，第1个是地图，moveToIndex 显示其中一个
 */
public class SeclectShopView extends FrameLayout {

	public SeclectShopView(Context context) {
		super(context);
	}

	public SeclectShopView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs after the XML children are added; before that getChildCount is 0 and the call would
		// change nothing.
		moveToIndex(0);
	}

	public void moveToIndex(int index) {
		for (int i = 0; i < getChildCount(); i++) {
			// An index outside the children, such as -1, leaves every child GONE.
			getChildAt(i).setVisibility(i == index ? VISIBLE : GONE);
		}
	}
}
