/*
 * Fans the activity's stop, later resume and destroy callbacks out to every registered
 * LifeCycleComponent, so helpers such as event handlers follow the screen's visibility.
 */
package net.mirerex.cheyouyou.activity;

import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import in.srain.cube.app.lifecycle.IComponentContainer;
import in.srain.cube.app.lifecycle.LifeCycleComponent;

/**
 * Activity基类：带生命周期的组件（如事件处理者）随页面可见、不可见、销毁
 */
public class BaseActivity extends FragmentActivity implements IComponentContainer {

	/**
	 * Registration order is kept, and addComponent skips duplicates, so each component gets each
	 * callback once.
	 */
	private final List<LifeCycleComponent> mComponents = new ArrayList<LifeCycleComponent>();
	private boolean mTotallyInvisible;

	@Override
	public void addComponent(LifeCycleComponent component) {
		if (!mComponents.contains(component)) {
			mComponents.add(component);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only a resume that follows onStop counts as coming back from totally invisible; a resume
		// after a plain pause leaves components alone.
		if (mTotallyInvisible) {
			// Looping over a copy lets a callback call addComponent without a
			// ConcurrentModificationException.
			for (LifeCycleComponent component : new ArrayList<LifeCycleComponent>(mComponents)) {
				component.onBecomesVisibleFromTotallyInvisible();
			}
		}
		mTotallyInvisible = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		mTotallyInvisible = true;
		for (LifeCycleComponent component : new ArrayList<LifeCycleComponent>(mComponents)) {
			component.onBecomesTotallyInvisible();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (LifeCycleComponent component : new ArrayList<LifeCycleComponent>(mComponents)) {
			component.onDestroy();
		}
		mComponents.clear();
	}
}
