/*
 * Byte array helpers over half-open ranges [start, end): copy moves a slice with System.arraycopy,
 * and toHexString renders a slice as hex text through IntValue.
 */
package com.syrovia.common;

/**
 * 字节数组工具。<br>
 */
public final class ByteUtils {
	/**
	 * 将 src 中 start 到 end 的字节复制到 dst 的 dstPos 处，两者可以重叠。<br>
	 */
	public static void copy(byte[] dst, int dstPos, byte[] src, int start, int end) {
		// arraycopy copies overlapping ranges as if through a temporary buffer; an end below start
		// gives a negative length and throws.
		System.arraycopy(src, start, dst, dstPos, end - start);
	}

	/**
	 * 将字节数组的一部分以空格分隔的十六进制格式转换为字符串。<br>
	 * @param data 字节数组。
	 * @param start 起始位置。
	 * @param end 结束位置（不含）。
	 * @return 字符串形式的十六进制数。
	 */
	public static String toHexString(byte[] data, int start, int end) {
		StringBuilder stb = new StringBuilder();
		for (int i = start; i < end; i++)
			stb.append(IntValue.toHexString(data[i], false, i == start ? HexFormat.Style.None : HexFormat.Style.Space));
		return stb.toString();
	}
}
