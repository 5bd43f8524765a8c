/*
 * Declares the address types and the PrinterAddress record that describe a paired printer.
 * Factory.getAllPrinters turns BluetoothUtils' paired printer devices into PrinterAddress entries,
 * one per device.
 */
package com.syrovia.printer;

import android.bluetooth.BluetoothDevice;

import com.syrovia.bluetooth.BluetoothUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 打印机接口使用的类型。<br>
 */
public interface IDzPrinter {
	/**
	 * 打印机的连接地址类型。
	 */
	public static enum AddressType {
		SPP, BLE, DUAL,
	}

	/**
	 * 打印机地址信息。<br>
	 */
	public static class PrinterAddress {
		/** 显示的名称。 */
		public String shownName;

		/** MAC 地址。 */
		public String macAddress;

		/** 连接地址类型。 */
		public AddressType addressType;

		public PrinterAddress(String shownName, String macAddress, AddressType addressType) {
			this.shownName = shownName;
			this.macAddress = macAddress;
			this.addressType = addressType;
		}
	}

	/**
	 * Holds only a static helper.
	 */
	public static class Factory {
		/**
		 * 获取所有已配对的打印机。<br>
		 * @return 已配对的打印机的地址信息列表。
		 */
		public static List<PrinterAddress> getAllPrinters() {
			List<PrinterAddress> printers = new ArrayList<PrinterAddress>();
			// The order follows the iteration of the returned Set, which a Set does not promise to
			// keep stable.
			for (BluetoothDevice device : BluetoothUtils.getPrinterDevices())
				printers.add(BluetoothUtils.toPrinterAddress(device));
			return printers;
		}
	}
}
