/*
 * Holds only the Style enum that IntValue.toHexString takes to choose a 0x prefix, a leading
 * space, or neither.
 */
package com.syrovia.common;

/**
 * 十六进制格式。<br>
 */
public final class HexFormat {
	/**
	 * 十六进制数的前缀或间隔。
	 */
	public static enum Style {
		None, Space, WithOx,
	}
}
