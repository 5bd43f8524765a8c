package com.syrovia.bluetooth;

import com.syrovia.data.DataPackage;

import java.io.InputStream;

/**
 * Feeds every byte read on SocketReader's thread into a PackageReader. onPackage and onCommand
 * therefore run on that reader thread.
 */
public abstract class PackageStreamReader extends SocketReader {
	/**
	 * 默认构造方法
	 * 
	 * @param stream 要监听的输入流
	 */
	public PackageStreamReader(InputStream stream) {
		super( stream );
	}

	/**
	 * Also applies the filter to bytes that are already buffered.
	 */
	public final void setFilter(PackageReader.PackageFilter filter) {
		packageReader().setFilter( filter );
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

	@Override
	protected final void onByte(byte b) {
		packageReader().processByte( b );
	}

	/**
	 * Made on first use: SocketReader's thread may call onByte before this class's fields are set.
	 */
	private PackageReader packageReader;

	private synchronized PackageReader packageReader() {
		if ( packageReader == null )
			packageReader = new PackageReader() {

				@Override
				protected final void onPackage(DataPackage p) {
					PackageStreamReader.this.onPackage( p );
				}

				@Override
				protected final void onCommand(String s) {
					PackageStreamReader.this.onCommand( s );
				}

			};
		return packageReader;
	}
}
