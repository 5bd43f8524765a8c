/*
 * Builds printer connection parameters from a fixed default set, filling in the address, its type,
 * the shown name and a density read from that name.
 */
package com.syrovia.data;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.IDzPrinter2;

/**
 * 打印机默认参数，用于创建默认打印机。<br>
 */
public final class PrinterDefaults {
	public static IDzPrinter2.PrinterParam createParam(IDzPrinter.PrinterAddress addr) {
		IDzPrinter2.PrinterParam param = defaultParam.clone();
		// A null address returns the defaults with no connection details or name-based density.
		if (addr != null) {
			// 设置连接地址；
			param.deviceAddress = addr.macAddress;
			param.deviceAddrType = IDzPrinter2.DeviceAddrTypeConverter.type(addr.addressType);
			param.deviceName = addr.shownName;
	
			// 根据设备名称设置默认参数；
			BluetoothUtils.PrinterSettings settings = new BluetoothUtils.PrinterSettings();
			BluetoothUtils.parseConnectionType(param.deviceName, settings);
			// Print density comes from what parseConnectionType reads out of the device name.
			param.printerDPI = settings.density;
		}
		return param;
	}

	static private int[] optionsFirst = { 2, 3, 0 };
	static private int[] optionsSecond = { 22, 12 };
	static private int[] optionsThird = { 17, 1 };

	/**
	 * 初始参数。<br>
	 */
	static private IDzPrinter2.PrinterParam defaultParam = new IDzPrinter2.PrinterParam(2, "DPXX-XXXXXXXX", "2.0", "2.0.20160118", "",
			0, 203,
			384, 5, 15, 5, 2, 5, 2, 300, 0, 15, 17, optionsFirst, optionsSecond, optionsThird, "", "", "", 0,
			0, 0, 0);
}
