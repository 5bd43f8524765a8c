/*
 * Fallback name parser: parse always answers ConnectionType.None, and when settings is non-null it
 * also overwrites settings.connectionType, so no value from an earlier parse survives.
 */
package com.syrovia.bluetooth;

/**
 * 最后的名称解析：BluetoothUtils 的序列号检查不认可的名称都不是打印机。<br>
 */
public final class PrinterNameParser {
	/**
	 * @param name 设备名称或其后缀。
	 * @param settings 要写入的打印机设置，可以为 null。
	 * @return 总是 ConnectionType.None；settings 不为 null 时，其 connectionType 也被设为 None。
	 */
	public static BluetoothUtils.ConnectionType parse(String name, BluetoothUtils.PrinterSettings settings) {
		if ( settings != null ) settings.connectionType = BluetoothUtils.ConnectionType.None;
		return BluetoothUtils.ConnectionType.None;
	}
}
