/** Stand-in for the maker's utility library (not served by any registry): string checks. */
package com.veldedor.common.utils;

public class StringUtils {

	public static boolean isEmpty(CharSequence text) {
		return text == null || text.length() == 0;
	}

	/** A mainland mobile number: 11 digits starting with 13-19. */
	public static boolean isPhone(String text) {
		return text != null && text.matches("1[3-9]\\d{9}");
	}

	/** Rounds to one decimal place. */
	public static double conver(double value) {
		return Math.round(value * 10) / 10.0;
	}
}
