/*
 * Carries one bus message: an EventType telling subscribers what happened, plus an optional
 * payload of type T that stays null when the one-argument constructor is used.
 */
package cn.prilatec.kuaixiuuser.event;

public class Event<T> {

	private EventType eventType;
	/** 事件附带的数据 */
	private T extraData;

	public Event(EventType eventType) {
		this.eventType = eventType;
	}

	public Event(EventType eventType, T extraData) {
		this.eventType = eventType;
		this.extraData = extraData;
	}

	public T getExtraData() {
		return extraData;
	}

	public void setExtraData(T extraData) {
		this.extraData = extraData;
	}

	public EventType getEventType() {
		return eventType;
	}

	public void setEventType(EventType eventType) {
		this.eventType = eventType;
	}

	@Override
	public String toString() {
		return "Event [extraData=" + extraData + ", eventType=" + eventType
				+ "]";
	}

}
