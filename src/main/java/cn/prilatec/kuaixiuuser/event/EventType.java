/*
 * Kinds of events that EventFactory posts on the bus.
 */
package cn.prilatec.kuaixiuuser.event;

public enum EventType {

	/**主页面跳转到指定Fragment的事件*/
	HOME_INDEX,
	/** 区域选择完成事件 */
	SELECTED_ADDRESS
}
