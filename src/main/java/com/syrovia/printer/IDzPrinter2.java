/*
 * Holds PrinterParam, a mutable set of printer properties filled by one long positional
 * constructor, and the converter from IDzPrinter.AddressType to the integer stored in
 * deviceAddrType. The tests build PrinterParam values through PrinterDefaults.createParam.
 */
package com.syrovia.printer;

/**
 * 打印机参数使用的类型。<br>
 */
public interface IDzPrinter2 {
	/**
	 * 打印机参数。<br>
	 */
	public static class PrinterParam implements Cloneable {
		public int deviceType;
		public String deviceName;
		public String hardwareVersion;
		public String softwareVersion;
		public String deviceAddress;
		/**
		 * Holds the integer code from DeviceAddrTypeConverter.type, not the enum itself.
		 */
		public int deviceAddrType;
		/**
		 * Dots per inch; the tests expect 300 for one named printer and 203 for the defaults built
		 * from a null address.
		 */
		public int printerDPI;
		public int printerWidth;
		public int printSpeed;
		public int maxPrintDarkness;
		public int printDarkness;
		public int gapType;
		public int maxGapLength;
		public int paperType;
		public int maxPaperLength;
		public int language;
		public int maxAutoPowerOff;
		public int autoPowerOff;
		/**
		 * The constructor stores the three option arrays as given, without copying them.
		 */
		public int[] optionsFirst;
		public int[] optionsSecond;
		public int[] optionsThird;
		public String manufacturer;
		public String seriesName;
		public String devIntName;
		public int deviceStatus;
		public int batteryLevel;
		public int peripheralFlags;
		public int hardwareFlags;

		/**
		 * All arguments are positional and many share the int or String type, so swapped arguments
		 * still compile; match each one to the field of the same name when calling.
		 */
		public PrinterParam(int deviceType, String deviceName, String hardwareVersion, String softwareVersion, String deviceAddress,
				int deviceAddrType, int printerDPI,
				int printerWidth, int printSpeed, int maxPrintDarkness, int printDarkness, int gapType, int maxGapLength, int paperType,
				int maxPaperLength, int language, int maxAutoPowerOff, int autoPowerOff, int[] optionsFirst, int[] optionsSecond,
				int[] optionsThird, String manufacturer, String seriesName, String devIntName, int deviceStatus,
				int batteryLevel, int peripheralFlags, int hardwareFlags) {
			this.deviceType = deviceType;
			this.deviceName = deviceName;
			this.hardwareVersion = hardwareVersion;
			this.softwareVersion = softwareVersion;
			this.deviceAddress = deviceAddress;
			this.deviceAddrType = deviceAddrType;
			this.printerDPI = printerDPI;
			this.printerWidth = printerWidth;
			this.printSpeed = printSpeed;
			this.maxPrintDarkness = maxPrintDarkness;
			this.printDarkness = printDarkness;
			this.gapType = gapType;
			this.maxGapLength = maxGapLength;
			this.paperType = paperType;
			this.maxPaperLength = maxPaperLength;
			this.language = language;
			this.maxAutoPowerOff = maxAutoPowerOff;
			this.autoPowerOff = autoPowerOff;
			this.optionsFirst = optionsFirst;
			this.optionsSecond = optionsSecond;
			this.optionsThird = optionsThird;
			this.manufacturer = manufacturer;
			this.seriesName = seriesName;
			this.devIntName = devIntName;
			this.deviceStatus = deviceStatus;
			this.batteryLevel = batteryLevel;
			this.peripheralFlags = peripheralFlags;
			this.hardwareFlags = hardwareFlags;
		}

		@Override
		public PrinterParam clone() {
			try {
				return (PrinterParam) super.clone();
			} catch (CloneNotSupportedException e) {
				// This cannot happen because the class implements Cloneable; AssertionError marks
				// it as impossible.
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * 连接地址类型与其整数代码的转换。<br>
	 */
	public static class DeviceAddrTypeConverter {
		/**
		 * @param type 连接地址类型。
		 * @return 该类型的整数代码：SPP 为 0，BLE 为 1，DUAL 为 2。
		 */
		public static int type(IDzPrinter.AddressType type) {
			// A null type throws NullPointerException from the switch.
			switch (type) {
			case BLE:
				return 1;
			case DUAL:
				return 2;
			case SPP:
			// SPP and any enum constant without a case both map to 0.
			default:
				return 0;
			}
		}
	}
}
