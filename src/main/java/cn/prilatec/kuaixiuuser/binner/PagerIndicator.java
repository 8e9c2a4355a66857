/*
 * Contract for an indicator tracking page count and selected page.
 */
package cn.prilatec.kuaixiuuser.binner;

public interface PagerIndicator {
	void setNum(int total, int currentIndex);

	void setSelected(int index);

	int getCurrentIndex();

	int getTotal();

}
