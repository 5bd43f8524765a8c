/*
 * Wraps a mutable int that can be built from an Integer, IntValue, StringValue or text, and
 * compares equal to those types by value or by its decimal text. Static helpers format numbers as
 * hexadecimal whose width grows with magnitude, and join two bytes into a 16-bit value.
 */
package com.syrovia.common;

import android.text.TextUtils;

/**
 * 可以灵活处理整数值和字符串值，用于用户界面的关联。<br>
 */
public final class IntValue {
	public int value;

	/**
	 * 以十六进制格式将一个字节转换为字符串。<br>
	 * 
	 * @param by
	 *            要转换的字节。
	 * @param bUpperCase
	 *            是否需要大写字符表示0xA-0xF。
	 * @return 字符串形式的十六进制数。
	 */
	public static String toHexString(byte by, boolean bUpperCase) {
		return toHexString(by, bUpperCase, HexFormat.Style.None);
	}

	/**
	 * 以十六进制格式将一个字节转换为字符串。<br>
	 * 
	 * @param by
	 *            要转换的字节。
	 * @param bUpperCase
	 *            是否需要大写字母，如果为false则表示使用小写字母；
	 * @param nStyle
	 *            是否需要添加前缀，或者进行间隔；
	 * @return 字符串形式的十六进制数。
	 */
	public static String toHexString(byte by, boolean bUpperCase, HexFormat.Style nStyle) {
		// Masking keeps the byte unsigned, so (byte) -1 becomes 255 and prints "ff", not eight
		// digits.
		return toHexString(by & 0xFF, bUpperCase, nStyle);
	}

	/**
	 * 以十六进制格式将32位整型数转换为字符串。<br>
	 * 使用该方法时，整型数总是转换成字节的简洁格式。<br>
	 * 例如：如果v代表字节，则会被转为2位，如果v代表的是无符号的字，则会被转为4位；<br>
	 * 
	 * @param v
	 *            要转换的整型数。
	 * @return 字符串形式的十六进制数。
	 */
	public static String toHexString(int v) {
		return toHexString(v, false, HexFormat.Style.None);
	}

	/**
	 * 以十六进制格式将32位整型数转换为字符串。<br>
	 * 使用该方法时，整型数总是转换成字节的简洁格式。<br>
	 * 例如：如果v代表字节，则会被转为2位，如果v代表的是无符号的字，则会被转为4位；<br>
	 * 
	 * @param v
	 *            要转换的整型数。
	 * @param bUpperCase
	 *            是否需要大写字母，如果为false则表示使用小写字母；
	 * @param nStyle
	 *            是否需要添加前缀，或者进行间隔；
	 * @return 字符串形式的十六进制数。
	 */
	public static String toHexString(int v, boolean bUpperCase, HexFormat.Style nStyle) {
		String s = "";
		switch (nStyle) {
		case Space:
			s += " ";
			break;
		case WithOx:
			s += "0x";
			break;
		case None:
		default:
			break;
		}

		// Negative values, or values of 0x10000 and above, give 8 digits, so -1 prints "ffffffff";
		// 0x100 to 0xFFFF gives 4 digits and smaller values give 2, e.g. 0x1A3 in upper case with
		// WithOx prints "0x01A3".
		if (v >= 0x10000 || v < 0)
			return String.format(s + "%08" + (bUpperCase ? "X" : "x"), v);

		if (v >= 0x100)
			return String.format(s + "%04" + (bUpperCase ? "X" : "x"), v);

		return String.format(s + "%02" + (bUpperCase ? "X" : "x"), v);
	}

	/**
	 * 将两个字节合并成整型数。<br>
	 * 对于16位的数，微端字节在前，大端字节在后。<br>
	 * 
	 * @param by1
	 *            将合并的第一个字节。
	 * @param by2
	 *            将合并的第二个字节。
	 * @return 合并的整型数。
	 */
	public static int combineBytes(byte by1, byte by2) {
		int v = 0;
		// by2 is the high byte: combineBytes(0x34, 0x12) gives 0x1234, and masking stops sign
		// extension from negative bytes.
		v |= (by2 & 0xFF) << 8;
		v |= by1 & 0xFF;
		return v;
	}

	/**
	 * 明确该数据是需要使用整型数格式化的。<br>
	 * 
	 * @param obj
	 *            支持输入以 Integer 或 String 表示的整型数。
	 * @return 返回 IntValue 对象。
	 */
	public static IntValue valueOf(Object obj) {
		if (null == obj)
			return null;

		if (obj instanceof Integer) {
			return new IntValue((int) (Integer) obj);
		} else if (obj instanceof IntValue) {
			return new IntValue(((IntValue) obj).value);
		} else if (obj instanceof StringValue) {
			obj = ((StringValue) obj).value;
		}

		if (obj instanceof String) {
			String str = ((String) obj).trim();
			if (!TextUtils.isEmpty(str)) {
				try {
					// Requiring more than 2 characters means a bare "0x" reaches parseInt, which
					// fails and yields null.
					if (str.length() > 2) {
						String prefix = str.substring(0, 2);
						if (prefix.compareToIgnoreCase("0x") == 0)
							return new IntValue(Long.parseLong(str.substring(2),
									16));
						if (prefix.compareToIgnoreCase("0b") == 0)
							return new IntValue(Long.parseLong(str.substring(2),
									2));
					}
					// Decimal only; a signed prefix such as "-0x10" fails here, and any parse
					// failure is printed and ends in null.
					return new IntValue(Integer.parseInt(str));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return null;
	}

	/**
	 * 构造函数。<br>
	 */
	public IntValue() {
	}

	/**
	 * 构造函数。<br>
	 * 
	 * @param value
	 *            被封装的数值。
	 */
	public IntValue(int value) {
		this.value = value;
	}

	private IntValue(long value) {
		this.value = (int) value;
	}

	private boolean matchesString(String str) {
		if (TextUtils.isEmpty(str))
			return false;
		// Matches only the exact decimal form, so 16 equals "16" but not "0x10", "+16" or " 16".
		return toString().equals(str);
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj == null) {
			return false;
		} else if (obj instanceof Integer) {
			return this.value == ((Integer) obj).intValue();
		} else if (obj instanceof IntValue) {
			return this.value == ((IntValue) obj).value;
		} else if (obj instanceof StringValue) {
			return matchesString(((StringValue) obj).value);
		} else if (obj instanceof String) {
			return matchesString((String) obj);
		}

		return super.equals(obj);
	}

	@Override
	public final String toString() {
		return Integer.toString(value);
	}

	@Override
	public final int hashCode() {
		return value;
	}
}
