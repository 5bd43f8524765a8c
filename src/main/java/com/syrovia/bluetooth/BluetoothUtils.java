/*
 * Static helpers around the default Android BluetoothAdapter: they look up paired and remote
 * devices, read names, bond state and address types, pair through reflection, close sockets, and
 * decide from a device name whether it is a supported printer. Most lookups catch Throwable and
 * return null, "", BOND_NONE or an empty set instead of throwing. Name classification goes through
 * parseConnectionType, which feeds getPrinterDevices, isPrinterDevice, isPrinterName,
 * toPrinterAddress and getAddressTypeFromName. It depends on two lazily loaded resource tables:
 * legacy printer names and prefix allow/deny rules. findPrinterAddress works instead on the
 * printer list from IDzPrinter.Factory.
 */
package com.syrovia.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.text.TextUtils;

import com.syrovia.common.Logger;
import com.syrovia.common.StringUtils;
import com.syrovia.printer.DzPrinter;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.PrinterStringRes;
import com.syrovia.view.ResourceStrings;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

public class BluetoothUtils {
	private static Logger log = Logger.getLogger( "Bluetooth.Utils" );

	/**
	 * 获取已经配对的蓝牙设备
	 * <p>
	 * 获取过程中的异常会被捕获。
	 * 
	 * @return 所有已经配对的蓝牙设备
	 */
	private static Set<BluetoothDevice> getBondedDevices() {
		// Gives an empty set rather than null when there is no adapter or the call throws;
		// getPrinterDevices still guards against a null set.
		try {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if ( adapter != null ) {
				return adapter.getBondedDevices();
			}
		} catch ( Throwable e ) {
			log.warn( "BluetoothUtils.getBondedDevices() failed for %s", e.toString() );
		}
		return new HashSet<BluetoothDevice>();
	}

	/**
	 * 获取已配对的符合打印机设备名特征的设备
	 */
	public static Set<BluetoothDevice> getPrinterDevices() {
		Set<BluetoothDevice> pairedDevices = getBondedDevices();
		Set<BluetoothDevice> printers = new HashSet<BluetoothDevice>();
		if ( pairedDevices != null ) {
			for ( BluetoothDevice device : pairedDevices ) {
				if ( isPrinterDevice( device ) ) {
					printers.add( device );
				}
			}
		}
		return printers;
	}

	/**
	 * 根据设备地址获得设备对象
	 * 
	 * 获取过程中的异常会被捕获。
	 * 
	 * @param macAddress 设备地址
	 * @return 返回对应的 {@link BluetoothDevice}，如果没有蓝牙适配器或获取失败则返回 null
	 */
	public static BluetoothDevice getRemoteDeviceByAddress(String macAddress) {
		try {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			// getRemoteDevice has its own catch, so this outer catch in practice covers
			// getDefaultAdapter.
			return ( adapter == null ) ? null : getRemoteDevice( adapter, macAddress );
		} catch ( Throwable e ) {
			log.warn( "BluetoothUtils.getRemoteDevice(%s) failed for %s", macAddress, e.toString() );
			return null;
		}
	}

	/**
	 * 根据设备地址获得设备对象
	 * 
	 * 获取过程中的异常会被捕获。
	 * 
	 * @param adapter 指定的蓝牙适配器
	 * @param macAddress 设备地址
	 * @return 返回对应的 {@link BluetoothDevice}，如果适配器为 null 或获取失败则返回 null
	 */
	public static BluetoothDevice getRemoteDevice(BluetoothAdapter adapter, String macAddress) {
		if ( adapter == null ) return null;
		try {
			return adapter.getRemoteDevice( macAddress );
		} catch ( Throwable e ) {
			log.warn( "BluetoothUtils.getRemoteDevice(.., %s) failed for %s", macAddress, e.toString() );
			return null;
		}
	}

	/**
	 * 获取指定地址的设备名称。
	 * 
	 * @param address 指定地址
	 * @return 设备名称，不保证非 null，因此使用前最好做一下判空
	 */
	public static String getDeviceName(String address) {
		return getDeviceNameFromAdapter( BluetoothAdapter.getDefaultAdapter(), address );
	}

	/**
	 * 获取指定地址的设备名称。
	 * 
	 * @param adapter 指定的蓝牙适配器
	 * @param address 指定设备地址
	 * @return 设备名称，不保证非 null，因此使用前最好做一下判空
	 */
	private static String getDeviceNameFromAdapter(BluetoothAdapter adapter, String address) {
		try {
			BluetoothDevice device = getRemoteDevice( adapter, address );
			// A missing device gives "", but a found device can still report a null name, so
			// callers must handle both.
			return device == null ? "" : device.getName();
		} catch ( Throwable e ) {
			return "";
		}
	}

	/**
	 * 将当前设备的mac地址转换成规范格式
	 * 
	 * @param device 要获取地址的设备
	 * @return 转换过的地址，可能返回null
	 */
	public static String getFormattedAddress(BluetoothDevice device) {
		if ( device == null ) return null;

		try {
			return StringUtils.normalize( device.getAddress() );
		} catch ( Throwable e ) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 获取当前设备的连接模式
	 * 
	 * @param device 要获取连接模式的物理设备
	 * @return 连接模式
	 */
	public static IDzPrinter.AddressType getAddressType(BluetoothDevice device) {
		if ( device == null ) return null;

		// Any type other than the three listed, such as DEVICE_TYPE_UNKNOWN, falls back to SPP.
		switch ( device.getType() ) {
		case BluetoothDevice.DEVICE_TYPE_CLASSIC:
			return IDzPrinter.AddressType.SPP;
		case BluetoothDevice.DEVICE_TYPE_LE:
			return IDzPrinter.AddressType.BLE;
		case BluetoothDevice.DEVICE_TYPE_DUAL:
			return IDzPrinter.AddressType.DUAL;
		}
		return IDzPrinter.AddressType.SPP;
	}

	/**
	 * 获取当前设备的连接模式
	 * 
	 * @param name 设备名称
	 * @return 连接模式
	 */
	public static IDzPrinter.AddressType getAddressTypeFromName(String name) {
		// Classifies by name alone: the legacy LSPP type maps to SPP like plain SPP, and None maps
		// to null.
		switch ( parseConnectionType( name, true, null ) ) {
		case LSPP:
		case SPP:
			return IDzPrinter.AddressType.SPP;
		case BLE:
			return IDzPrinter.AddressType.BLE;
		case Dual:
			return IDzPrinter.AddressType.DUAL;
		default:
			return null;
		}
	}

	/**
	 * 将 BluetoothDevice 转换成 IDzPrinter 需要的地址信息对象
	 *
	 * @param device 要转换的目标对象
	 * @return IDzPrinter 需要的地址信息对象，可能返回null
	 */
	public static IDzPrinter.PrinterAddress toPrinterAddress(BluetoothDevice device) {
		// getConnectionType returns None for a null device, so this check also keeps a null device
		// from being dereferenced; the address type then comes from the name, not from
		// device.getType().
		if ( getConnectionType( device ) == ConnectionType.None ) return null;
		return new IDzPrinter.PrinterAddress( device.getName(), //
				device.getAddress(), //
				getAddressTypeFromName( device.getName() ) );
	}

	/**
	 * 获取指定地址设备的配对状态。
	 * 
	 * @param address 指定设备地址。
	 * @return 设备配对状态。
	 */
	public static int getBondState(String address) {
		return getBondStateFromAdapter( BluetoothAdapter.getDefaultAdapter(), address );
	}

	/**
	 * 获取指定地址设备的配对状态。
	 * 
	 * @param adapter 指定的蓝牙适配器。
	 * @param address 指定设备地址。
	 * @return 设备配对状态。
	 */
	private static int getBondStateFromAdapter(BluetoothAdapter adapter, String address) {
		try {
			BluetoothDevice device = getRemoteDevice( adapter, address );
			return device == null ? BluetoothDevice.BOND_NONE : device.getBondState();
		} catch ( Throwable e ) {
			return BluetoothDevice.BOND_NONE;
		}
	}

	/**
	 * 反射方法，用于调用对设备进行配对
	 * 
	 * @return 反射调用是否成功
	 */
	public static boolean createBondReflective(BluetoothDevice device) {
		try {
			// createBond is found by reflection and its Boolean result unboxed; any failure,
			// including a missing method, gives false.
			Method m = device.getClass().getMethod( "createBond" );
			return (Boolean) m.invoke( device );
		} catch ( Throwable e ) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 设备配对时预设一个PIN码
	 * 
	 * @param device 需要配对的设备
	 * @param pinText 需要预设的PIN码
	 * @return 是否预设成功
	 */
	public static boolean setPin(BluetoothDevice device, String pinText) {
		try {
			// A null pinText throws inside the try and so yields false.
			byte[] pinBytes = pinText.getBytes( "UTF-8" );
			return setPinReflective( device, pinBytes );
		} catch ( Throwable e ) {
		}
		return false;
	}

	/**
	 * 反射方法，用于调用设置设备配对的PIN码
	 * 
	 * @return 反射调用是否成功
	 */
	private static boolean setPinReflective(BluetoothDevice device, byte[] pinBytes) {
		try {
			Method m = device.getClass().getMethod( "setPin", new Class[] { byte[].class } );
			return (Boolean) m.invoke( device, new Object[] { pinBytes } );
		} catch ( Throwable e ) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 关闭 BluetoothSocket。
	 * 
	 * 输入流和输出流都会被关闭。
	 * 
	 * @param socket 要关闭的BluetoothSocket。
	 */
	public static void closeSocket(BluetoothSocket socket) {
		if ( socket != null ) {
			// Each close has its own try so that a failure on one stream does not stop the other
			// stream or the socket from being closed.
			try {
				socket.getInputStream().close();
			} catch ( Throwable e ) {
			}
			try {
				socket.getOutputStream().close();
			} catch ( Throwable e ) {
			}
			try {
				socket.close();
			} catch ( Throwable e ) {
			}
		}
	}

	/**
	 * 去掉最后一个 '-' 及其后面的部分。
	 * 
	 * @param address 原字符串
	 * @return 去掉后缀后的字符串
	 */
	public static String stripAddressSuffix(String address) {
		if ( TextUtils.isEmpty( address ) ) return address;

		// For "Printer-A1" the last dash is at index 7 and "Printer" is returned; a dash at index
		// 0, as in "-A1", is kept, since stripping would leave nothing.
		int dashIndex = address.lastIndexOf( '-' );
		if ( dashIndex > 0 ) return address.substring( 0, dashIndex );

		return address;
	}

	/**
	 * SPP 连接使用的 UUID 常量
	 */
	public final static UUID SERIAL_PORT_UUID = UUID.fromString( "00001101-0000-1000-8000-00805F9B34FB" );

	/**
	 * 关闭当前蓝牙适配器当前的设备发现过程
	 */
	public static void cancelDiscovery() {
		try {
			final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if ( bluetoothAdapter != null && bluetoothAdapter.isDiscovering() ) {
				bluetoothAdapter.cancelDiscovery();
			}
		} catch ( Throwable e ) {
			e.printStackTrace();
		}
	}

	public static enum ConnectionType {
		None, // 不支持的连接类型
		LSPP, // 旧版蓝牙打印机，通过名称列表匹配
		SPP, // 传统蓝牙
		BLE, // 低功耗蓝牙
		Dual, // 双模蓝牙
	}

	/**
	 * Mutable result holder that parseConnectionType fills with connection type, prefix, density
	 * and bit 0x1000 of flagBits; defaults stand when a name carries no such data. Because flags
	 * defaults to a nonzero value, hasFlags() is true until flags is set to 0.
	 */
	public static final class PrinterSettings implements Cloneable {
		public ConnectionType connectionType;
		public String prefix;
		public String pin = "0000";
		public short status = 0;
		public short flags = ( short ) 0x9999;
		public int flagBits = 0;
		public int density = 203;
		public final boolean hasFlags() {
			return flags != 0;
		}

		/**
		 * Object.clone makes a shallow field copy; since the class implements Cloneable, the
		 * exception branch is not reached.
		 */
		private PrinterSettings cloneSettings() {
			try {
				return ( PrinterSettings ) super.clone();
			} catch ( CloneNotSupportedException e ) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public final Object clone() {
			return cloneSettings();
		}
	}

	/**
	 * 获取指定的设备的连接模式
	 * 
	 * @param device 指定设备
	 * @return 该设备的连接模式
	 */
	public static ConnectionType getConnectionType(BluetoothDevice device) {
		return device == null ? ConnectionType.None : parseConnectionType( device.getName(), null );
	}

	public static ConnectionType getConnectionTypeByName(String name) {
		return parseConnectionType( name, null );
	}

	public static ConnectionType parseConnectionType(String name, PrinterSettings printerSettings) {
		return parseConnectionType( name, true, printerSettings );
	}

	private static ConnectionType parseConnectionType(String name, boolean checkName, PrinterSettings printerSettings) {
		// Empty names are never printers. With legacy SPP enabled, a name on the legacy list is
		// LSPP only when isNameAllowed("") holds, which is only when no prefix rules are loaded.
		if ( TextUtils.isEmpty( name ) ) return ConnectionType.None;

		// 兼容旧版的SPP蓝牙打印机机型，名称在列表中时优先识别为 LSPP
		if ( DzPrinter.isLegacySppEnabled() && isKnownPrinterName( name ) && isNameAllowed( "" ) ) return ConnectionType.LSPP;

		// 以 - 为分割符
		int dashIndex = name.lastIndexOf( '-' );
		// A serial suffix needs a dash past index 0 and at least eight characters after it;
		// otherwise the whole name goes to PrinterNameParser.parse. Every later fallback passes
		// only the suffix, minus any prefix, not the full name.
		if ( dashIndex <= 0 || dashIndex + 8 >= name.length() ) return PrinterNameParser.parse( name, printerSettings );

		String tail = name.substring( dashIndex + 1 );

		// For example the suffix "12345678" matches with no letters: digits "1234", then "56",
		// then "78".
		if ( Pattern.matches( "^[A-Z]{0,2}[0-9]{4,5}[0-9A-Z]{2,3}[0-9]{2}$", tail ) ) {

			String prefix = "";
			// Taken before the prefix is stripped, so any letter in the suffix makes this false.
			boolean isDigitsOnly = TextUtils.isDigitsOnly( tail );
			int sum = 0;
			// A letter at index 1 means a two-letter prefix, weighted 11 and 13 by character code;
			// otherwise a letter only at index 0 is a one-letter prefix weighted 17. Either way
			// the stripped suffix then starts with at least four digits.
			if ( !Character.isDigit( tail.charAt( 1 ) ) ) {
				prefix = tail.substring( 0, 2 );
				tail = tail.substring( 2 );
				sum += prefix.charAt( 0 ) * 11;
				sum += prefix.charAt( 1 ) * 13;
			} else if ( !Character.isDigit( tail.charAt( 0 ) ) ) {
				prefix = tail.substring( 0, 1 );
				tail = tail.substring( 1 );
				sum += prefix.charAt( 0 ) * 17;
			}

			// Removing a prefix can leave fewer than eight characters; a prefix refused by
			// isNameAllowed also falls back to the parser.
			if ( tail.length() < 8 || !isNameAllowed( prefix ) ) return PrinterNameParser.parse( tail, printerSettings );

			// 校验第 4 位校验字符
			if ( !isDigitsOnly || tail.length() >= 9 || tail.charAt( 3 ) != '0' ) {
				// All-digit suffixes weight digit values, others raw character codes; index 3 is
				// left out, and from index 4 even positions weigh 7 and odd ones 9. For
				// "12345678": 1*2 + 2*3 + 3*5 + 5*7 + 6*9 + 7*7 + 8*9 = 233.
				if ( isDigitsOnly ) {
					sum += ( tail.charAt( 0 ) - '0' ) << 1;
					sum += ( tail.charAt( 1 ) - '0' ) * 3;
					sum += ( tail.charAt( 2 ) - '0' ) * 5;
					for ( int i = 4; i < tail.length(); ++i )
						sum += ( tail.charAt( i ) - '0' ) * ( ( i & 0x01 ) == 0 ? 7 : 9 );
				} else {
					sum += tail.charAt( 0 ) << 1;
					sum += tail.charAt( 1 ) * 3;
					sum += tail.charAt( 2 ) * 5;
					for ( int i = 4; i < tail.length(); ++i )
						sum += tail.charAt( i ) * ( ( i & 0x01 ) == 0 ? 7 : 9 );
				}
				// sum % 10 selects a table character that must equal the one at index 3; for 233
				// that is table index 3. A mismatch falls back to the parser.
				if ( "5682904137".charAt( sum % 10 ) != tail.charAt( 3 ) ) return PrinterNameParser.parse( tail, printerSettings );
			}

			ConnectionType connectionType;
			// Indexes 1–2 are always digits here, and they pick the type in bands of 20: 0–19 SPP,
			// 20–39 Dual, 40–59 BLE, higher values fall back. For "12345678", "23" gives 23/20 =
			// 1, Dual.
			int typeCode = Integer.parseInt( tail.substring( 1, 3 ) );
			switch ( typeCode / 20 ) {
			case 0:
				connectionType = ConnectionType.SPP;
				break;
			case 1:
				connectionType = ConnectionType.Dual;
				break;
			case 2:
				connectionType = ConnectionType.BLE;
				break;
			default:
				return PrinterNameParser.parse( tail, printerSettings );
			}

			if ( printerSettings != null ) {
				// With nine or more characters and a digit at index 4, values 5–9 set bit 0x1000
				// and value % 5 picks density 360, 180, 203, 300 or 600; e.g. 7 sets the bit and
				// gives 203. Otherwise the bit is cleared and density is 203 without a prefix, 300
				// with one.
				if ( tail.length() >= 9 && Character.isDigit( tail.charAt( 4 ) ) ) {
					int extraInfo = tail.charAt( 4 ) - '0';
					printerSettings.flagBits = extraInfo >= 5 ? ( printerSettings.flagBits | 0x1000 ) : ( printerSettings.flagBits & ~0x1000 );
					switch ( extraInfo % 5 ) {
					case 0:
						printerSettings.density = 360;
						break;
					case 1:
						printerSettings.density = 180;
						break;
					case 2:
						printerSettings.density = 203;
						break;
					case 3:
						printerSettings.density = 300;
						break;
					case 4:
						printerSettings.density = 600;
						break;
					}
				} else {
					printerSettings.flagBits = printerSettings.flagBits & ~0x1000;
					if ( TextUtils.isEmpty( prefix ) ) printerSettings.density = 203;
					else printerSettings.density = 300;
				}
				printerSettings.connectionType = connectionType;
				printerSettings.prefix = prefix;
			}
			return connectionType;
		}

		return PrinterNameParser.parse( tail, printerSettings );
	}

	/**
	 * Normalized legacy printer names; the values are always true and only membership is used.
	 */
	private static HashMap<String, Boolean> knownPrinterNames = null;

	private static boolean isKnownPrinterName(String name) {
		// The map is filled in a local variable and assigned only when complete, so a reader that
		// sees the field non-null sees every entry.
		if ( knownPrinterNames == null ) synchronized ( BluetoothUtils.class ) {
			HashMap<String, Boolean> names = new HashMap<String, Boolean>();

			String[] entries = null;
			if ( ( entries = StringUtils.split( ResourceStrings.loadString( PrinterStringRes.legacyPrinterNames ) ) ) != null )
				for ( String entry : entries ) {
					entry = StringUtils.clean( entry ).trim();
					if ( TextUtils.isEmpty( entry ) ) continue;
					names.put( StringUtils.normalize( entry ), true );
				}

			knownPrinterNames = names;
		}
		// The query is normalized the same way as the entries so that it compares against their
		// stored form.
		return knownPrinterNames.containsKey( StringUtils.normalize( name ) );
	}

	/**
	 * Prefix rules, true to allow and false to deny, loaded once from the printerNameRules
	 * resource; hasPositiveRules records whether any allow rule exists.
	 */
	private static HashMap<String, Boolean> nameRules = null;
	private static boolean hasPositiveRules = false;

	private static boolean isNameAllowed(String prefix) {
		// An empty rule set allows every prefix, even none. Otherwise an empty prefix is refused,
		// "D" and "O" are always allowed, a listed prefix follows its rule, and an unlisted one
		// passes only when there is no allow rule.
		if ( nameRules == null ) loadNameRules( ResourceStrings.loadString( PrinterStringRes.printerNameRules ) );
		if ( nameRules.isEmpty() ) return true;

		if ( TextUtils.isEmpty( prefix ) ) return false;
		if ( "D".equals( prefix ) || "O".equals( prefix ) ) return true;

		if ( nameRules.containsKey( prefix ) ) return nameRules.get( prefix );

		return !hasPositiveRules;
	}

	/**
	 * Entries are cleaned, trimmed and normalized; "+X" and bare "X" allow X, "-X" denies it, and
	 * a lone sign is skipped. A later duplicate overwrites an earlier one, and the field is
	 * assigned only after the map is filled.
	 */
	private static synchronized void loadNameRules(String rules) {
		HashMap<String, Boolean> loadRules = new HashMap<String, Boolean>();
		hasPositiveRules = false;

		String[] entries = null;
		if ( ( entries = StringUtils.split( rules ) ) != null )
			for ( String rule : entries ) {
				rule = StringUtils.clean( rule ).trim();
				rule = StringUtils.normalize( rule );
				if ( TextUtils.isEmpty( rule ) ) continue;
				switch ( rule.charAt( 0 ) ) {
				case '+':
					rule = rule.substring( 1 ).trim();
					if ( !TextUtils.isEmpty( rule ) ) {
						loadRules.put( rule, true );
						hasPositiveRules = true;
					}
					break;
				case '-':
					rule = rule.substring( 1 ).trim();
					if ( !TextUtils.isEmpty( rule ) ) {
						loadRules.put( rule, false );
					}
					break;
				default:
					loadRules.put( rule, true );
					hasPositiveRules = true;
				}
			}

		nameRules = loadRules;
	}

	/**
	 * 根据设备名称判定指定设备是否为打印机
	 * 
	 * @param device 要判定的目标设备
	 * @return 是否为打印机设备
	 */
	public static boolean isPrinterDevice(BluetoothDevice device) {
		return getConnectionType( device ) != ConnectionType.None;
	}

	/**
	 * 判定是否是一个打印机设备
	 * 
	 * @return 是否是一个打印机设备
	 */
	public static boolean isPrinterName(String printerName) {
		return parseConnectionType( printerName, true, null ) != ConnectionType.None;
	}

	/**
	 * 通过打印机地址、打印机名或者打印机别名从所有打印机中取出一个合适的打印机
	 * 
	 * @param printer 包含 ':' 时按 MAC 地址查找，否则按名称或去掉后缀的名称查找
	 *
	 * @return 返回一个打印机（PrinterAddress 中的 macAddress 可以直接用来连接打印机）
	 */
	public static IDzPrinter.PrinterAddress findPrinterAddress(String printer) {
		List<IDzPrinter.PrinterAddress> allPrinters = IDzPrinter.Factory.getAllPrinters();
		if ( allPrinters == null || TextUtils.isEmpty( printer ) ) return null;

		IDzPrinter.PrinterAddress result = null;
		// A ':' after the first character means a MAC address, matched case-insensitively; the
		// first match is returned, or null if there is none.
		if ( printer.indexOf( ':' ) > 0 ) {
			// 通过 MAC 地址查找打印机。
			for ( IDzPrinter.PrinterAddress address : allPrinters )
				if ( printer.equalsIgnoreCase( address.macAddress ) ) return address;
		} else {
			// 可能是打印机设备名，也可能是打印机别名；以最后一个匹配到的为准
			for ( String s : StringUtils.split( printer ) ) {
				if ( TextUtils.isEmpty( s ) ) continue;

				// Each token takes the first printer whose shown name equals it, with or without
				// its dash suffix; a match for a later token replaces an earlier result.
				for ( IDzPrinter.PrinterAddress address : allPrinters )
					if ( s.equalsIgnoreCase( address.shownName ) || s.equalsIgnoreCase( stripAddressSuffix( address.shownName ) ) ) {
						result = address;
						break;
					}
			}
		}

		return result;
	}
}
