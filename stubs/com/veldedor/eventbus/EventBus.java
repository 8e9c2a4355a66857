/** Stand-in for the maker's event bus (not served by any registry): hands on to greenrobot EventBus 2.4's default bus. */
package com.veldedor.eventbus;

public class EventBus {

	private static final EventBus INSTANCE = new EventBus();
	private final de.greenrobot.event.EventBus mBus = de.greenrobot.event.EventBus.getDefault();

	public static EventBus getDefault() {
		return INSTANCE;
	}

	public void register(Object subscriber) {
		mBus.register(subscriber);
	}

	public void unregister(Object subscriber) {
		mBus.unregister(subscriber);
	}

	public void post(Object event) {
		mBus.post(event);
	}
}
