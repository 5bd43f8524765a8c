/*
 * Holds a static switch for legacy SPP name matching. The field is private and has no setter, so
 * it stays true.
 */
package com.syrovia.printer;

/**
 * 打印机的全局开关。<br>
 */
public final class DzPrinter {
	private static boolean legacySppEnabled = true;

	/**
	 * @return 是否按名称列表识别旧版 SPP 打印机，默认开启。
	 */
	public static boolean isLegacySppEnabled() {
		return legacySppEnabled;
	}
}
