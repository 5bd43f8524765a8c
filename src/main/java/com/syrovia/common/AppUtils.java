/*
 * Static helpers that all reach Android through the Context in AppContext, so setContext must have
 * run first. They read, write and delete UTF-8 text files in the app's private storage, read
 * version details from the PackageManager, and end the process.
 */
package com.syrovia.common;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 应用程序工具：私有文件、版本信息和进程。<br>
 */
public final class AppUtils {
	/**
	 * 读取应用程序私有目录中的文本文件。<br>
	 * @param name 文件名。
	 * @return 文件内容。
	 */
	public static String readFile(String name) throws IOException {
		// openFileInput throws FileNotFoundException, an IOException, when the file is absent;
		// try-with-resources closes the stream on every path.
		try (FileInputStream in = AppContext.getContext().openFileInput(name)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			// read returns -1 at end of stream, which ends the loop; until then bytes are copied
			// in chunks of up to 1024.
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			return out.toString("UTF-8");
		}
	}

	/**
	 * 将文本写入应用程序私有目录中的文件。<br>
	 * @param name 文件名。
	 * @param text 文本。
	 */
	public static void writeFile(String name, String text) throws IOException {
		// MODE_PRIVATE replaces any existing content of the file rather than appending to it.
		try (FileOutputStream out = AppContext.getContext().openFileOutput(name, Context.MODE_PRIVATE)) {
			out.write(text.getBytes("UTF-8"));
		}
	}

	/**
	 * 删除应用程序私有目录中的文件。<br>
	 * @param name 文件名。
	 * @return 是否删除成功。
	 */
	public static boolean deleteFile(String name) {
		return AppContext.getContext().deleteFile(name);
	}

	/**
	 * 获取应用程序的版本名称。<br>
	 * @param withCode 是否在版本名称后附加版本号。
	 * @return 版本名称，获取失败时返回 ""。
	 */
	public static String getVersionName(boolean withCode) {
		try {
			Context context = AppContext.getContext();
			android.content.pm.PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// getLongVersionCode needs API 28. With withCode true, versionName 1.2 and code 34
			// give "1.2 (34)".
			return withCode ? info.versionName + " (" + info.getLongVersionCode() + ")" : info.versionName;
		} catch (Exception e) {
			// Any failure, including a null Context, gives the empty string instead of an
			// exception.
			return "";
		}
	}

	/**
	 * @return 应用程序的目标 SDK 版本。
	 */
	public static int getTargetSdkVersion() {
		return AppContext.getContext().getApplicationInfo().targetSdkVersion;
	}

	/**
	 * 结束当前进程。<br>
	 */
	public static void killProcess() {
		// Kills this process by its own pid, so nothing after this call can be counted on to run.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
