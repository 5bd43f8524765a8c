/*
 * Splits a byte stream into binary packages and text commands, handing them to the abstract
 * onPackage and onCommand callbacks. Bytes gather in a 1024-byte buffer, and an optional filter
 * may drop bytes from its front first. A buffer led by DataPackage.HEAD_BYTE is parsed as a
 * package; one led by a byte from 0 to 126 is a command ended by \0, \r or \n. Malformed input
 * clears the buffer and opens a discard window kept in ignoreUntil.
 */
package com.syrovia.bluetooth;

import android.os.SystemClock;
import android.text.TextUtils;

import com.syrovia.common.ByteUtils;
import com.syrovia.common.IntValue;
import com.syrovia.common.Logger;
import com.syrovia.common.StringUtils;
import com.syrovia.data.DataPackage;

import java.io.InvalidObjectException;

public abstract class PackageReader {
	private static Logger log = Logger.getLogger( "Bluetooth.PackageReader" );

	public static interface PackageFilter {
		/**
		 * 对缓冲区中的一部分数据进行过滤
		 * 
		 * @param buffer Byte数据
		 * @param start 过滤的起始位置
		 * @param end 数据的结束位置
		 * @return
		 *         0 不过滤
		 *         &lt;0 停止过滤，本次数据不再继续处理
		 *         &gt;0 过滤掉的字节数
		 */
		int consume(byte[] buffer, int start, int end);
	}

	private byte[] buffer = new byte[1024];
	private int length = 0;
	private PackageFilter filter = null;
	/**
	 * 0 means normal; a positive value is the deadline for a pending partial buffer; a negative
	 * value is the negated end of a discard window.
	 */
	private long ignoreUntil = 0;

	/**
	 * Calls the filter while it keeps consuming, then moves the unconsumed bytes to the front;
	 * returns true only on a negative filter result.
	 */
	private boolean applyFilter() {
		int i = 0;
		int result = 0;
		while ( i < length ) {
			if ( filter == null ) {
				result = 0;
				break;
			}
			result = filter.consume( buffer, i, length );
			if ( result <= 0 ) break;
			i += result;
		}
		if ( i > 0 ) {
			if ( i < length ) {
				ByteUtils.copy( buffer, 0, buffer, i, length );
				length -= i;
			} else length = 0;
		}

		// 过滤器返回负值时返回 true，不再继续处理。
		return result < 0;
	}

	/**
	 * 设置数据包过滤器
	 * @param filter 过滤器
	 */
	public final void setFilter(PackageFilter filter) {
		this.filter = filter;
		if ( this.filter != null ) applyFilter();
	}

	/**
	 * 回调方法，收到数据包时调用
	 * 
	 * @param p 接收到的数据包
	 */
	abstract protected void onPackage(DataPackage p);

	/**
	 * 回调方法，收到指令包时调用
	 * 
	 * @param s 接收到的指令字符串
	 */
	abstract protected void onCommand(String s);

	/**
	 * 接收到一个字节
	 * 
	 * @param b 接收到的字节
	 */
	public final void processByte(byte b) {
		long now = SystemClock.uptimeMillis();
		// A partial buffer older than 10 s is dropped, and a byte within the next second is
		// discarded and opens a 1 s window. Each byte inside a window is dropped and extends it by
		// 1 s; e.g. a failure at 5000 ms, a byte at 5800 dropped, a byte at 6900 handled.
		if ( ignoreUntil != 0 ) {
			if ( ignoreUntil > 0 ) {
				if ( now >= ignoreUntil ) {
					if ( length != 0 ) {
						log.error( "Ignored data: " + ByteUtils.toHexString( buffer, 0, length ) );
						length = 0;
					}
					if ( now < ignoreUntil + 1000 ) {
						log.error( "Ignored data: 0x" + IntValue.toHexString( b, false ) );
						ignoreUntil = -( now + 1000 );
						return;
					}
				}
			} else {
				if ( now < -ignoreUntil ) {
					log.error( "Ignored data: 0x" + IntValue.toHexString( b, false ) );
					ignoreUntil = -( now + 1000 );
					return;
				}
			}
		}

		if ( handleByte( b ) ) {
			if ( length > 0 ) {
				ignoreUntil = now + 10000;
			} else {
				ignoreUntil = 0;
			}
		} else {
			ignoreUntil = -( now + 1000 );
			length = 0;
		}
	}

	/**
	 * 接收到多个字节
	 * 
	 * @param data 接收到的字节
	 */
	public final void processBytes(byte[] data) {
		if ( data == null || data.length <= 0 ) return;
		for ( byte b : data )
			processByte( b );
	}

	private boolean handleByte(byte b) {
		if ( length >= 1024 ) {
			log.error( "Package exceeds max package size!" );
			return false;
		}

		buffer[length++] = b;

		// With a filter set, a negative filter result or a buffer the filter emptied ends this
		// byte; with no filter both checks are skipped.
		if ( filter != null ) if ( applyFilter() ) return true;
		else if ( length <= 0 ) return true;

		if ( buffer[0] == DataPackage.HEAD_BYTE ) {
			// 可能是数据包
			try {
				// The buffer is cleared only once a package parses; callback exceptions are caught
				// so they do not reset the reader.
				DataPackage p = DataPackage.parse( buffer, 0, length );
				if ( p != null ) {
					try {
						onPackage( p );
					} catch ( Exception e ) {
						e.printStackTrace();
					}
					length = 0;
				}
			} catch ( InvalidObjectException e ) {
				log.error( "Invalid package: " + ByteUtils.toHexString( buffer, 0, length ) );
				e.printStackTrace();
				return false;
			}
		} else if ( buffer[0] >= 0 && buffer[0] < 127 ) {
			// 可能是字符串指令
			// 以\0，\r或\n结束的字符串为控制指令
			if ( b == 0 || b == '\r' || b == '\n' ) {
				// 是控制指令
				if ( length > 1 ) {
					// Decodes the whole buffer, terminator included, then trims it; a lone
					// terminator only clears the buffer.
					String s = StringUtils.decode( buffer, 0, length );
					if ( s == null ) {
						log.error( "Invalid command: " + ByteUtils.toHexString( buffer, 0, length ) );
						return false;
					}
					s = s.trim();
					if ( !TextUtils.isEmpty( s ) ) {
						if ( log.isVerbose() ) {
							log.verbose( "onReadCommand: " + s );
						}
						try {
							onCommand( s );
						} catch ( Exception e ) {
							e.printStackTrace();
						}
					}
				}
				length = 0;
			}
		} else {
			// Bytes 0x80 and up, which are negative as Java bytes, and 127 are rejected here
			// unless they equal HEAD_BYTE.
			log.error( "Invalid leading byte: " + ByteUtils.toHexString( buffer, 0, length ) );
			return false;
		}

		return true;
	}
}
