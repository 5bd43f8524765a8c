/*
 * A mutable holder for one string. The static nonNull helper swaps null for the empty string.
 */
package com.syrovia.common;

/**
 * 封装一个字符串值，用于用户界面的关联。<br>
 */
public final class StringValue {
	public String value;

	/**
	 * @param s 原字符串。
	 * @return s 为 null 时返回 ""，否则返回 s。
	 */
	public static String nonNull(String s) {
		return s == null ? "" : s;
	}
}
