/*
 * Reads an InputStream one byte at a time on its own thread of priority 8, passing each byte to
 * onByte and calling onClosed at end of stream or after an IOException. The thread starts inside
 * the constructor, so onByte can run before a subclass's field initializers have finished.
 */
package com.syrovia.bluetooth;

import com.syrovia.common.Logger;

import java.io.IOException;
import java.io.InputStream;

public abstract class SocketReader {
	public static final Logger log = Logger.getLogger( "Bluetooth.SocketReader" );

	/**
	 * 需要监听的输入流
	 */
	protected final InputStream stream;

	/**
	 * 默认构造方法
	 * 
	 * @param stream 要监听的输入流
	 */
	public SocketReader(InputStream stream) {
		this( stream, 8 );
	}

	private SocketReader(InputStream stream, int priority) {
		this.stream = stream;

		Thread thread = new Thread() {
			@Override
			public final void run() {
				try {
					for ( ; ; ) {
						int b = SocketReader.this.stream.read();
						if ( b < 0 ) {
							log.warn( "read() return -1." );
							break;
						}

						onByte( ( byte ) b );
					}
				} catch ( IOException e ) {
					log.warn( "read() exception!" );
				}

				onClosed();
			}
		};
		thread.setPriority( priority );
		thread.start();
	}

	/**
	 * 回调方法，收到一字节时调用
	 * 
	 * @param b 收到的字节
	 */
	abstract protected void onByte(byte b);

	/**
	 * 回调方法，输入流读取结束时调用
	 */
	abstract protected void onClosed();
}
