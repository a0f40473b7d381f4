/*
 * Each lifecycle callback maps to one EventCenter call; registering returns this so it chains
 * after bindContainerAndHandler, and repeating it adds nothing since EventCenter skips subscribers
 * already present.
 */
package net.mirerex.cheyouyou.event;

import in.srain.cube.app.lifecycle.LifeCycleComponent;

/**
 * 事件处理者：子类写 public onEvent(事件类型) 方法；所在页面完全不可见时注销，再次可见时重新注册
 */
public class SimpleEventHandler implements LifeCycleComponent {

	public SimpleEventHandler tryToRegisterIfNot() {
		EventCenter.getInstance().register(this);
		return this;
	}

	public void tryToUnregister() {
		EventCenter.getInstance().unregister(this);
	}

	@Override
	public void onBecomesTotallyInvisible() {
		tryToUnregister();
	}

	@Override
	public void onBecomesVisibleFromTotallyInvisible() {
		tryToRegisterIfNot();
	}

	@Override
	public void onDestroy() {
		tryToUnregister();
	}
}
