/*
 * Gives short constant names to the R.string IDs for the legacy printer name list and the printer
 * name rules.
 */
package com.syrovia.printer;

import com.syrovia.R;

/**
 * 打印机识别使用的字符串资源 ID。<br>
 */
public final class PrinterStringRes {
	public static final int legacyPrinterNames = R.string.legacy_printer_names;
	public static final int printerNameRules = R.string.printer_name_rules;
}
