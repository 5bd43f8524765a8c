/*
 * Holds a boolean that compares equal to Booleans, other FlexibleBooleans and text. Text is judged
 * by parseBoolean from its first non-blank character, and toString writes "yes" or "no", which
 * parse back to the same value.
 */
package com.syrovia.common;

import android.text.TextUtils;

/**
 * 可以灵活处理字符串和布尔值，用于用户界面的关联。<br>
 * 数据为“Yes”、“True”、“On”、非零数字等表示正数时，使用true表示；为“No”、“False”、“0”等时使用false表示。<br>
 */
public final class FlexibleBoolean
{
	public boolean value;

	/**
	 * 获得字符串表示的逻辑值。<br>
	 * @param str 表示逻辑值的字符串。
	 * @param defaultValue 当str为空或者无法决定时，使用该默认值；
	 * @return 字符串表示的逻辑值。
	 */
	public static boolean parseBoolean(String str, boolean defaultValue) {
		if (TextUtils.isEmpty(str))
			return defaultValue;

		// 当发现字符串以1、2、3、4、5、6、7、8、9为起始时，返回True；以0为起始时，返回False；
		// 当发现字符串以+、-、T、F、Y、N、t、f、y、n为起始时，返回相应的逻辑值；
		// 当发现字符串以On为起始时，返回True，其它以O为起始时，返回False；
		str = str.trim();
		// Catches whitespace-only input, which is not empty before the trim.
		if (TextUtils.isEmpty(str))
			return defaultValue;
		char ch = str.charAt(0);
		switch (ch) {
		case '1':
		case '2':
		case '3':
		case '4':
		case '5':
		case '6':
		case '7':
		case '8':
		case '9':
			return true;
		case '+':
		case 't':
		case 'T':
		case 'y':
		case 'Y':
			return true;
		case '-':
		case '0':
		case 'f':
		case 'F':
		case 'n':
		case 'N':
			return false;
		case 'O':
		case 'o':
			// "O" alone is false; "on" and "ON" are true, while "off" or "ok" are false.
			if (str.length() == 1)
				return false;
			if (str.charAt(1) == 'n' || str.charAt(1) == 'N')
				return true;
			return false;
		default:
			break;
		}

		// Any other first character, as in "abc" or "?", yields defaultValue.
		return defaultValue;
	}

	/**
	 * 构造函数。
	 */
	public FlexibleBoolean() {
	}

	/**
	 * 构造函数。<br>
	 * @param value 被封装的逻辑值。
	 */
	public FlexibleBoolean(boolean value) {
		this.value = value;
	}

	private boolean matchesString(String str) {
		if (TextUtils.isEmpty(str))
			return false;
		// Undecidable text parses as false, so a false value equals "maybe" but a true one does
		// not.
		return value == parseBoolean(str, false);
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj == null) {
			return false;
		} else if (obj instanceof FlexibleBoolean) {
			return this.value == ((FlexibleBoolean) obj).value;
		} else if (obj instanceof Boolean) {
			return this.value == ((Boolean) obj).booleanValue();
		} else if (obj instanceof StringValue) {
			return matchesString(((StringValue) obj).value);
		} else if (obj instanceof String) {
			return matchesString((String) obj);
		}

		return super.equals(obj);
	}

	@Override
	public final String toString() {
		return value ? "yes" : "no";
	}

	@Override
	public final int hashCode() {
		// Same numbers as Boolean.hashCode gives for the same value.
		return value ? 1231 : 1237;
	}
}
