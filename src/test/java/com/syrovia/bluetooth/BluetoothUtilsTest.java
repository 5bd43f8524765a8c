/*
 * Robolectric tests for BluetoothUtils' device and name handling. setUp starts a DzActivity so
 * AppContext has a Context, grants BLUETOOTH_CONNECT, and pairs three fake devices: a classic SPP
 * printer, a BLE printer and a dual-mode phone. The tests check which devices and names count as
 * printers, how names map to connection types, address types and PrinterSettings, lookup by
 * address or name, the pairing helpers, and the PrinterParam defaults.
 */
package com.syrovia.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.syrovia.bluetooth.BluetoothUtils.ConnectionType;
import com.syrovia.bluetooth.BluetoothUtils.PrinterSettings;
import com.syrovia.data.PrinterDefaults;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.IDzPrinter2;
import com.syrovia.view.DzActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BluetoothUtilsTest {
	// Check characters worked out from BluetoothUtils' checksum: SPP, Dual, BLE and a one-letter prefix.
	static final String SPP = "DP-10485678", DUAL = "DP-12325678", BLE = "DP-14575678", PREFIXED = "XP-P10435678";

	/**
	 * setUp rebuilds these devices before every test, so changes such as setType on phone do not
	 * carry over to other tests.
	 */
	BluetoothDevice spp, ble, phone;

	@Before
	public void setUp() {
		// Running DzActivity.onCreate registers the Context that BluetoothUtils and the other
		// static helpers reach through AppContext.
		Robolectric.buildActivity( DzActivity.class ).setup();
		// On newer API levels, reading bonded devices and device names requires BLUETOOTH_CONNECT.
		shadowOf( ( Application ) RuntimeEnvironment.getApplication() ).grantPermissions( Manifest.permission.BLUETOOTH_CONNECT );
		spp = device( "00:11:22:33:44:01", SPP, BluetoothDevice.DEVICE_TYPE_CLASSIC );
		ble = device( "00:11:22:33:44:02", BLE, BluetoothDevice.DEVICE_TYPE_LE );
		phone = device( "00:11:22:33:44:03", "My Phone", BluetoothDevice.DEVICE_TYPE_DUAL );
		// Only these three are bonded, so every lookup below can only return one of them.
		shadowOf( BluetoothAdapter.getDefaultAdapter() ).setBondedDevices( new HashSet<BluetoothDevice>( Arrays.asList( spp, ble, phone ) ) );
	}

	static BluetoothDevice device(String address, String name, int type) {
		// BluetoothDevice has no public setters, so the name and Bluetooth type are set through
		// the Robolectric shadow.
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice( address );
		shadowOf( device ).setName( name );
		shadowOf( device ).setType( type );
		return device;
	}

	@Test
	public void pairedPrintersOnly() {
		Set<BluetoothDevice> printers = BluetoothUtils.getPrinterDevices();
		// The phone is paired, but its name fails the printer check, so only spp and ble remain.
		assertEquals( new HashSet<BluetoothDevice>( Arrays.asList( spp, ble ) ), printers );
		assertFalse( BluetoothUtils.isPrinterDevice( phone ) );
		// A null device is accepted and gives false rather than an exception.
		assertFalse( BluetoothUtils.isPrinterDevice( null ) );
	}

	@Test
	public void classifiesNames() {
		PrinterSettings settings = new PrinterSettings();
		// A letter after the dash is reported as prefix. The same settings object is reused below,
		// so later calls must overwrite density, flagBits and prefix, not leave them in place.
		assertEquals( ConnectionType.Dual, BluetoothUtils.parseConnectionType( "DP-A123256789", settings ) );
		assertEquals( ConnectionType.Dual, settings.connectionType );
		assertEquals( 360, settings.density );
		assertEquals( 0x1000, settings.flagBits );
		assertEquals( "A", settings.prefix );

		// Reusing settings shows that the Dual values are reset: density goes from 360 to 180,
		// flagBits to 0 and prefix to empty.
		assertEquals( ConnectionType.SPP, BluetoothUtils.parseConnectionType( "DP-104015678", settings ) );
		assertEquals( 180, settings.density );
		assertEquals( 0, settings.flagBits );
		assertEquals( "", settings.prefix );

		assertEquals( ConnectionType.BLE, BluetoothUtils.getConnectionTypeByName( BLE ) );
		// A serial name with a different letter pair before the dash is still recognised.
		assertEquals( ConnectionType.SPP, BluetoothUtils.getConnectionTypeByName( "XP-10305678" ) );
		assertTrue( BluetoothUtils.isPrinterName( PREFIXED ) );

		// Legacy names come from the shipped list, in any case.
		assertEquals( ConnectionType.LSPP, BluetoothUtils.getConnectionTypeByName( "labelprinter a" ) );
		// Legacy list names map to AddressType.SPP, as do serial names of SPP type; Dual serial
		// names map to DUAL.
		assertEquals( IDzPrinter.AddressType.SPP, BluetoothUtils.getAddressTypeFromName( "LabelPrinter B" ) );
		assertEquals( IDzPrinter.AddressType.SPP, BluetoothUtils.getAddressTypeFromName( SPP ) );
		assertEquals( IDzPrinter.AddressType.DUAL, BluetoothUtils.getAddressTypeFromName( DUAL ) );

		// Wrong check character, type code 60 or more, no serial suffix: PrinterNameParser says None.
		for ( String name : new String[] { "DP-12335678", "DP-16505678", "Printer", "" } ) {
			// Seeding SPP first shows that parseConnectionType overwrites the field instead of
			// leaving an earlier result.
			settings.connectionType = ConnectionType.SPP;
			assertEquals( name, ConnectionType.None, BluetoothUtils.parseConnectionType( name, settings ) );
			// For the empty name only the return value is asserted, so settings may still hold SPP
			// there.
			if ( name.length() > 0 ) assertEquals( name, ConnectionType.None, settings.connectionType );
		}
		// A name that is not a printer has no address type, so the result is null.
		assertNull( BluetoothUtils.getAddressTypeFromName( "Printer" ) );
	}

	@Test
	public void deviceToPrinterAddress() {
		// toPrinterAddress copies the device name and MAC address, and takes the address type from
		// the BLE device type.
		IDzPrinter.PrinterAddress address = BluetoothUtils.toPrinterAddress( ble );
		assertEquals( BLE, address.shownName );
		assertEquals( "00:11:22:33:44:02", address.macAddress );
		assertEquals( IDzPrinter.AddressType.BLE, address.addressType );
		// A non-printer gives null rather than an address.
		assertNull( BluetoothUtils.toPrinterAddress( phone ) );

		// getAddressType follows the device type, not the name, so the phone, which is not a
		// printer, still reads DUAL.
		assertEquals( IDzPrinter.AddressType.SPP, BluetoothUtils.getAddressType( spp ) );
		assertEquals( IDzPrinter.AddressType.DUAL, BluetoothUtils.getAddressType( phone ) );
		// An unknown device type falls back to SPP.
		shadowOf( phone ).setType( BluetoothDevice.DEVICE_TYPE_UNKNOWN );
		assertEquals( IDzPrinter.AddressType.SPP, BluetoothUtils.getAddressType( phone ) );
		// A null device gives null.
		assertNull( BluetoothUtils.getAddressType( null ) );

		assertEquals( "00:11:22:33:44:01", BluetoothUtils.getFormattedAddress( spp ) );
		assertNull( BluetoothUtils.getFormattedAddress( null ) );
	}

	@Test
	public void findsPrinterByAddressOrName() {
		// Lookups search only paired printers; the query may be a MAC address, a name, or a list
		// of them.
		assertEquals( BLE, BluetoothUtils.findPrinterAddress( "00:11:22:33:44:02" ).shownName );
		// A lower-case MAC address matches, and so does the lower-case name on the next line.
		assertEquals( SPP, BluetoothUtils.findPrinterAddress( "00:11:22:33:44:01".toLowerCase() ).shownName );
		assertEquals( SPP, BluetoothUtils.findPrinterAddress( "dp-10485678" ).shownName );
		// "DP" is the name of both without their suffix; "LabelPrinter" matches none, so the last match is kept.
		IDzPrinter.PrinterAddress dp = BluetoothUtils.findPrinterAddress( "DP" );
		// Either printer may match, because bonded devices come from a set with no fixed order.
		assertTrue( dp.shownName.equals( SPP ) || dp.shownName.equals( BLE ) );
		// The list items are separated by ';' and a newline, both of which StringUtils.split
		// accepts.
		assertEquals( BLE, BluetoothUtils.findPrinterAddress( SPP + ";" + BLE + "\nLabelPrinter" ).shownName );
		// The phone's address is paired, but it is not a printer's address, so there is no result.
		assertNull( BluetoothUtils.findPrinterAddress( "00:11:22:33:44:03" ) );
		assertNull( BluetoothUtils.findPrinterAddress( "My Phone" ) );
		// An empty query finds nothing.
		assertNull( BluetoothUtils.findPrinterAddress( "" ) );
	}

	@Test
	public void deviceLookupsAndPairing() {
		// getBondState reads the device's bond state, which the shadow sets here.
		shadowOf( spp ).setBondState( BluetoothDevice.BOND_BONDED );
		assertSame( spp, BluetoothUtils.getRemoteDeviceByAddress( "00:11:22:33:44:01" ) );
		assertEquals( SPP, BluetoothUtils.getDeviceName( "00:11:22:33:44:01" ) );
		assertEquals( BluetoothDevice.BOND_BONDED, BluetoothUtils.getBondState( "00:11:22:33:44:01" ) );
		// A malformed address gives null, an empty name and BOND_NONE instead of throwing.
		assertNull( BluetoothUtils.getRemoteDeviceByAddress( "bad" ) );
		assertEquals( "", BluetoothUtils.getDeviceName( "bad" ) );
		assertEquals( BluetoothDevice.BOND_NONE, BluetoothUtils.getBondState( "bad" ) );

		// The shadow decides what createBond returns; true lets the reflective call report
		// success.
		shadowOf( phone ).setCreatedBond( true );
		assertTrue( BluetoothUtils.createBondReflective( phone ) );
		// A null device gives false.
		assertFalse( BluetoothUtils.createBondReflective( null ) );
		// setPin passes the PIN bytes to the device, and the shadow keeps them for getPin to
		// return.
		assertTrue( BluetoothUtils.setPin( phone, "1234" ) );
		assertEquals( "1234", new String( shadowOf( phone ).getPin() ) );
		// A null PIN gives false.
		assertFalse( BluetoothUtils.setPin( phone, null ) );

		// The text from the '-' on is cut only when something comes before it; a leading '-'
		// leaves the name unchanged.
		assertEquals( "P1", BluetoothUtils.stripAddressSuffix( "P1-A2" ) );
		assertEquals( "-A2", BluetoothUtils.stripAddressSuffix( "-A2" ) );
		// Starts discovery on the adapter so that cancelDiscovery has something to stop.
		BluetoothAdapter.getDefaultAdapter().startDiscovery();
		BluetoothUtils.cancelDiscovery();
		assertFalse( BluetoothAdapter.getDefaultAdapter().isDiscovering() );
		// closeSocket accepts null without throwing.
		BluetoothUtils.closeSocket( null );
	}

	@Test
	public void defaultPrinterParam() {
		// Type 0 is BluetoothDevice.DEVICE_TYPE_UNKNOWN, which maps to SPP as tested above;
		// PREFIXED is a serial name with a one-letter prefix.
		IDzPrinter2.PrinterParam param = PrinterDefaults.createParam( BluetoothUtils.toPrinterAddress( device( "00:11:22:33:44:04", PREFIXED, 0 ) ) );
		assertEquals( PREFIXED, param.deviceName );
		assertEquals( "00:11:22:33:44:04", param.deviceAddress );
		// deviceAddrType holds the converter's integer code, 0 for SPP.
		assertEquals( IDzPrinter2.DeviceAddrTypeConverter.type( IDzPrinter.AddressType.SPP ), param.deviceAddrType );
		// This named printer gets 300 DPI, while the defaults below, built from a null address,
		// give 203.
		assertEquals( 300, param.printerDPI );

		// A null address is accepted and yields placeholder values.
		IDzPrinter2.PrinterParam defaults = PrinterDefaults.createParam( null );
		assertEquals( "DPXX-XXXXXXXX", defaults.deviceName );
		assertEquals( "", defaults.deviceAddress );
		assertEquals( 203, defaults.printerDPI );
	}
}
