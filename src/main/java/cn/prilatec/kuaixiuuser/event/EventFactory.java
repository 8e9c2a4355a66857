/*
 * Static helpers wrap a payload in an Event with the matching EventType and post it on the default
 * EventBus, so senders never build events themselves.
 */
package cn.prilatec.kuaixiuuser.event;

import com.veldedor.eventbus.EventBus;

import java.util.Map;

public class EventFactory {

	public static void sendTransitionHomeTab(int indexFragmentCode) {
		EventBus.getDefault().post(
				new Event<Integer>(EventType.HOME_INDEX, indexFragmentCode));
	}

	public static void sendAddressSelectFinishedEvent(Map<String, String> area) {
		EventBus.getDefault().post(
				new Event<Map<String, String>>(EventType.SELECTED_ADDRESS,
						area));
	}
}
