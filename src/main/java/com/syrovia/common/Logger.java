/*
 * Thin wrapper that binds one tag to android.util.Log calls. getLogger builds a new instance on
 * every call and caches nothing.
 */
package com.syrovia.common;

import android.util.Log;

/**
 * 日志输出，通过 android.util.Log 以指定标签写出。<br>
 */
public final class Logger {
	private final String tag;

	private Logger(String tag) {
		this.tag = tag;
	}

	/**
	 * 获取指定标签的日志对象。<br>
	 * @param tag 日志标签。
	 * @return 日志对象。
	 */
	public static Logger getLogger(String tag) {
		return new Logger(tag);
	}

	/**
	 * 输出警告信息。<br>
	 * @param format 格式字符串。
	 * @param args 格式参数。
	 */
	public void warn(String format, Object... args) {
		// String.format runs even when the warning level is off for this tag; a format that does
		// not match its args throws IllegalFormatException.
		Log.w(tag, String.format(format, args));
	}

	/**
	 * 输出错误信息。<br>
	 * @param msg 错误信息。
	 */
	public void error(String msg) {
		Log.e(tag, msg);
	}

	/**
	 * 输出详细信息。<br>
	 * @param msg 详细信息。
	 */
	public void verbose(String msg) {
		Log.v(tag, msg);
	}

	/**
	 * @return 是否输出详细信息。
	 */
	public boolean isVerbose() {
		// Log.isLoggable checks the log level set for this tag, so callers can skip building
		// costly verbose messages.
		return Log.isLoggable(tag, Log.VERBOSE);
	}
}
