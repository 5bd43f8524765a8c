/*
 * Parses one framed binary package from a byte buffer. It returns null while bytes are still
 * missing and throws when the check byte disagrees; a complete package spans 4 + length bytes from
 * start.
 */
package com.syrovia.data;

import java.io.InvalidObjectException;

/**
 * 数据包：HEAD_BYTE、指令字节、长度字节 n、n 个数据字节，最后是校验字节。<br>
 * 校验字节是指令、长度和数据字节之和的低 8 位。<br>
 */
public final class DataPackage {
	/** 数据包的起始字节；0 到 126 起始的是文本指令。 */
	public static final byte HEAD_BYTE = 0x7F;

	/** 指令字节。 */
	public final byte cmd;

	/** 数据字节。 */
	public final byte[] data;

	private DataPackage(byte cmd, byte[] data) {
		this.cmd = cmd;
		this.data = data;
	}

	/**
	 * 从缓冲区中解析一个数据包。<br>
	 * @param buf 缓冲区，buf[start] 为 HEAD_BYTE。
	 * @param start 起始位置。
	 * @param end 结束位置（不含）。
	 * @return 解析的数据包，数据尚不完整时返回 null。
	 * @throws InvalidObjectException 校验字节错误。
	 */
	public static DataPackage parse(byte[] buf, int start, int end) throws InvalidObjectException {
		// Four bytes are the smallest package: head, command, length and check, with no data.
		if (end - start < 4)
			return null;
		// The mask reads the length as 0 to 255, so a package spans at most 259 bytes.
		int length = buf[start + 2] & 0xFF;
		if (end - start < length + 4)
			return null;

		int sum = 0;
		// The bytes are summed as signed values, but only the low 8 bits are compared. For
		// example, cmd 0x21, length 3 and data 1, 2, 0xF0 sum to 0x117, so the check byte is 0x17.
		for (int i = start + 1; i < start + 3 + length; i++)
			sum += buf[i];
		if ((byte) sum != buf[start + 3 + length])
			throw new InvalidObjectException("Invalid check byte");

		byte[] data = new byte[length];
		// Copying gives the package its own data array, so later changes to buf do not affect it.
		System.arraycopy(buf, start + 3, data, 0, length);
		return new DataPackage(buf[start + 1], data);
	}
}
