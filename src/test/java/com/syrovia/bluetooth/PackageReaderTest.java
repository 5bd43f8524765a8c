/*
 * Tests how PackageReader splits bytes into binary packages, which start with
 * DataPackage.HEAD_BYTE, and text commands, which end at a line break or a zero byte. The
 * anonymous reader records each callback as a string in events. pause moves Robolectric's clock,
 * so the tests can drive the timing rules: after bad input every byte is dropped until no byte has
 * arrived for more than 1000 ms, and a partial package is dropped once its deadline passes. The
 * stream test runs a PackageStreamReader over piped streams and waits for onClosed.
 */
package com.syrovia.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrovia.data.DataPackage;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class PackageReaderTest {
	/** A package: HEAD_BYTE, cmd, length, data, then the low 8 bits of cmd + length + data. */
	static byte[] pkg(int cmd, int... data) {
		// Four framing bytes plus the data.
		byte[] p = new byte[data.length + 4];
		p[0] = DataPackage.HEAD_BYTE;
		p[1] = ( byte ) cmd;
		p[2] = ( byte ) data.length;
		// The sum covers the command, the length and the data, the same bytes that
		// DataPackage.parse checks.
		int sum = cmd + data.length;
		for ( int i = 0; i < data.length; i++ ) {
			p[3 + i] = ( byte ) data[i];
			sum += data[i];
		}
		p[p.length - 1] = ( byte ) sum;
		return p;
	}

	final List<String> events = new ArrayList<String>();

	/**
	 * JUnit creates a new test instance for each test method, so every test gets a fresh reader
	 * and events list.
	 */
	final PackageReader reader = new PackageReader() {
		@Override
		protected void onPackage(DataPackage p) {
			events.add( "pkg " + p.cmd + " " + Arrays.toString( p.data ) );
		}

		@Override
		protected void onCommand(String s) {
			events.add( s );
		}
	};

	static void pause(long millis) {
		// Moves the Robolectric system clock forward without sleeping, so timeouts are tested at
		// once.
		ShadowSystemClock.advanceBy( millis, TimeUnit.MILLISECONDS );
	}

	@Test
	public void streamReaderGetsPackagesAndCommandsInOrder() throws Exception {
		PipedOutputStream out = new PipedOutputStream();
		PipedInputStream in = new PipedInputStream( out );
		final List<Object> got = new ArrayList<Object>();
		final CountDownLatch closed = new CountDownLatch( 1 );
		// Bytes already waiting when the reader starts.
		out.write( " hello \n".getBytes( "UTF-8" ) );
		// The test makes no start call, so constructing the reader is enough for it to begin
		// reading.
		new PackageStreamReader( in ) {
			@Override
			protected void onPackage(DataPackage p) {
				got.add( p.cmd );
				got.add( Arrays.toString( p.data ) );
			}

			@Override
			protected void onCommand(String s) {
				got.add( s );
			}

			@Override
			protected void onClosed() {
				closed.countDown();
			}
		};
		out.write( pkg( 0x21, 1, 2, 0xF0 ) );
		// '\r' and the zero byte each end a command, so this gives two commands, a and b.
		out.write( "a\rb\0".getBytes( "UTF-8" ) );
		out.write( pkg( 0x05 ) );
		// Closing the pipe ends the stream, which leads to onClosed and releases the latch.
		out.close();
		assertTrue( closed.await( 10, TimeUnit.SECONDS ) );
		// " hello " arrives as hello, and the data byte 0xF0 shows up as the signed value -16.
		assertEquals( Arrays.<Object> asList( "hello", ( byte ) 0x21, "[1, 2, -16]", "a", "b", ( byte ) 5, "[]" ), got );
	}

	@Test
	public void badInputIsDroppedUntilTheSenderPauses() {
		// A one-byte package whose check byte is then broken by adding one to it.
		byte[] bad = pkg( 1, 2 );
		bad[4]++;
		byte[] overflow = new byte[1025];
		Arrays.fill( overflow, ( byte ) 'x' );
		// Three kinds of error: a wrong check byte, 0x80, which cannot start a package or a UTF-8
		// character, and 1025 bytes with no terminator, more than the reader accepts as one
		// command.
		for ( byte[] error : new byte[][] { bad, { ( byte ) 0x80, 'z', '\n' }, overflow } ) {
			reader.processBytes( error );
			// Within the quiet window, and each byte pushes it on.
			pause( 900 );
			// Arrives 900 ms after the error, inside the quiet window, so it is dropped and the
			// window starts again.
			reader.processBytes( "lost\n".getBytes() );
			pause( 900 );
			reader.processBytes( "lost\n".getBytes() );
			// After 1001 ms without bytes the reader accepts input again.
			pause( 1001 );
			reader.processBytes( "ok\n".getBytes() );
			reader.processBytes( pkg( 3, 4 ) );
		}
		// Each error loses both "lost" lines; only what follows the long pause comes through.
		assertEquals( Arrays.asList( "ok", "pkg 3 [4]", "ok", "pkg 3 [4]", "ok", "pkg 3 [4]" ), events );

		// A lone terminator gives no command; invalid UTF-8 is an error too.
		reader.processBytes( new byte[] { '\n', '\r', 0, 'a', ( byte ) 0xC3, '\n' } );
		// Sent without a pause, so it is dropped.
		reader.processBytes( "lost\n".getBytes() );
		assertEquals( 6, events.size() );
	}

	@Test
	public void partialPackageIsDroppedAfterItsDeadline() {
		// Head, cmd 1, length 3 and one data byte, so two data bytes and the check byte are still
		// missing.
		reader.processBytes( new byte[] { DataPackage.HEAD_BYTE, 1, 3, 1 } );
		pause( 10000 );
		// The first byte after the deadline is dropped and starts a quiet window.
		reader.processBytes( "ab\n".getBytes() );
		pause( 1001 );
		reader.processBytes( pkg( 1, 2, 3, 4 ) );
		// Neither the partial package nor "ab" reaches a callback.
		assertEquals( Arrays.asList( "pkg 1 [2, 3, 4]" ), events );
	}

	@Test
	public void filterConsumesOrHoldsBytes() {
		// Consumes every 0xFF, which would otherwise be an invalid leading byte.
		reader.setFilter( new PackageReader.PackageFilter() {
			@Override
			public int consume(byte[] buffer, int start, int end) {
				// Returning 1 makes the reader skip that many bytes; returning 0 lets normal
				// parsing go on.
				return buffer[start] == ( byte ) 0xFF ? 1 : 0;
			}
		} );
		reader.processBytes( new byte[] { ( byte ) 0xFF, ( byte ) 0xFF, 'o', 'k', '\n' } );
		assertEquals( Arrays.asList( "ok" ), events );

		// A negative answer stops the processing: the bytes stay in the buffer.
		reader.setFilter( new PackageReader.PackageFilter() {
			@Override
			public int consume(byte[] buffer, int start, int end) {
				return -1;
			}
		} );
		reader.processBytes( "held\n".getBytes() );
		assertEquals( 1, events.size() );
		reader.setFilter( null );
		// Once the filter is removed, the next bytes also let the held "held\n" through; the extra
		// "\n" is an empty command and is skipped.
		reader.processBytes( "\n".getBytes() );
		assertEquals( Arrays.asList( "ok", "held" ), events );
	}
}
