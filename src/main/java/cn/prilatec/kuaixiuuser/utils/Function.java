/*
 * String.matches must fit the whole string, so "010-12345678" passes while the same number with a
 * leading space fails.
 */
package cn.prilatec.kuaixiuuser.utils;

public class Function {

	/**
	 * True for a mobile number (11 digits, 1[3-9]...) or a fixed-line number (area code 0 plus
	 * 2-3 digits, optional '-', 7-8 digits); false for null or empty.
	 */
	public static boolean isFixedPhone(String phone) {
		if (phone == null) {
			return false;
		}
		return phone.matches("1[3-9]\\d{9}") || phone.matches("0\\d{2,3}-?\\d{7,8}");
	}
}
