/*
 * A process-wide, synchronous event bus: objects register, and post finds each one's public
 * onEvent methods by reflection and calls those whose single parameter accepts the event, on the
 * posting thread.
 */
package net.mirerex.cheyouyou.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import in.srain.cube.app.lifecycle.IComponentContainer;

/**
 * 事件中心：订阅者用 public onEvent(事件类型) 方法接收事件，事件按类型（含接口）分发
 */
public class EventCenter {

	private static final EventCenter INSTANCE = new EventCenter();

	/**
	 * Registered subscribers in registration order, guarded by this; duplicates are kept out by
	 * equals.
	 */
	private final List<Object> mSubscribers = new ArrayList<Object>();

	public static EventCenter getInstance() {
		return INSTANCE;
	}

	/**
	 * 把 handler 绑定到页面的生命周期：页面不可见后不再接收事件
	 */
	public static SimpleEventHandler bindContainerAndHandler(Object container, SimpleEventHandler handler) {
		// Other containers get no lifecycle binding, so the caller must unregister the handler
		// itself.
		if (container instanceof IComponentContainer) {
			((IComponentContainer) container).addComponent(handler);
		}
		return handler;
	}

	public synchronized void register(Object subscriber) {
		if (!mSubscribers.contains(subscriber)) {
			mSubscribers.add(subscriber);
		}
	}

	public synchronized void unregister(Object subscriber) {
		mSubscribers.remove(subscriber);
	}

	public void post(Object event) {
		List<Object> subscribers;
		synchronized (this) {
			// Dispatch walks a copy, so an onEvent that registers or unregisters does not disturb
			// the loop.
			subscribers = new ArrayList<Object>(mSubscribers);
		}
		for (Object subscriber : subscribers) {
			for (Method method : subscriber.getClass().getMethods()) {
				Class<?>[] types = method.getParameterTypes();
				// Matching uses the erased parameter type, so onEvent(List<X>) receives any posted
				// List, whatever it holds.
				if ("onEvent".equals(method.getName()) && types.length == 1 && types[0].isInstance(event)) {
					try {
						// Needed because the method's declaring class may not be public, as with
						// anonymous subclasses.
						method.setAccessible(true);
						method.invoke(subscriber, event);
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					} catch (InvocationTargetException e) {
						// A throwing subscriber aborts the post; subscribers later in the list do
						// not get this event.
						throw new RuntimeException(e.getCause());
					}
				}
			}
		}
	}
}
