/*
 * Text helpers for device names, lists and received bytes. normalize gives a case-insensitive key,
 * split breaks a list at line breaks, commas and semicolons, clean strips control characters, and
 * decode turns bytes into text only when they are valid UTF-8.
 */
package com.syrovia.common;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * 字符串工具。<br>
 */
public final class StringUtils {
	/**
	 * 将名称或 MAC 地址转换为规范格式：去掉首尾空白并转换为大写。<br>
	 * @param s 原字符串。
	 * @return 规范格式的字符串，s 为 null 时返回 null。
	 */
	public static String normalize(String s) {
		// Locale.ROOT keeps upper-casing the same under every device locale; " 00:11:aa " becomes
		// "00:11:AA".
		return s == null ? null : s.trim().toUpperCase(Locale.ROOT);
	}

	/**
	 * 将列表字符串在换行、',' 和 ';' 处分割。<br>
	 * @param s 列表字符串。
	 * @return 分割后的各项，s 为 null 或空时返回 null。
	 */
	public static String[] split(String s) {
		if (s == null || s.isEmpty())
			return null;
		// Each separator character splits on its own, so "a\r\nb" gives "a", "", "b". String.split
		// drops trailing empty items, and items are not trimmed.
		return s.split("[\r\n,;]");
	}

	/**
	 * 去掉字符串中的控制字符。<br>
	 * @param s 原字符串。
	 * @return 去掉控制字符后的字符串，s 为 null 时返回 ""。
	 */
	public static String clean(String s) {
		return s == null ? "" : s.replaceAll("\\p{Cntrl}", "");
	}

	/**
	 * 以严格的 UTF-8 解码字节数组的一部分。<br>
	 * @param data 字节数组。
	 * @param start 起始位置。
	 * @param end 结束位置（不含）。
	 * @return 解码后的字符串，不是有效的 UTF-8 时返回 null。
	 */
	public static String decode(byte[] data, int start, int end) {
		try {
			// A fresh decoder reports malformed input by throwing, unlike new String(bytes,
			// UTF_8), which would substitute replacement characters.
			return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(data, start, end - start)).toString();
		} catch (CharacterCodingException e) {
			return null;
		}
	}
}
