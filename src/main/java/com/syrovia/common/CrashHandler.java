/*
 * Installs a process-wide handler for uncaught exceptions and turns a crash into a report before
 * the process ends. On a crash the throwable is reduced to its innermost cause. A report is then
 * built from the app name, device model and maker, SDK and release, version name, thread and stack
 * trace. With a listener the report is written to a file; without one it is copied to the
 * clipboard. When showDialog is set, a toast is shown from a helper thread for about 4.5 seconds,
 * and then the process is killed if killProcess is set.
 */
package com.syrovia.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.syrovia.view.DzWindow;
import com.syrovia.view.ResourceStrings;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
	public interface Listener {
	}

	private boolean showDialog;
	private boolean killProcess;
	private Listener callback;

	/**
	 * Always installs with both the dialog and the process kill turned on, whatever callback is
	 * passed.
	 */
	static public void install(Listener callback) {
		boolean showDialog = true;
		boolean killProcess = true;
		// 传入的回调函数不被使用，总是以无回调函数的方式安装异常处理。
		Listener listener = null;
		if (null != listener) {
			try {
				String errorString = AppUtils.readFile("DzCrashInfo.bin");
				if (!TextUtils.isEmpty(errorString)) {
					AppUtils.deleteFile("DzCrashInfo.bin");
				}
			} catch (Throwable tr) {
				tr.printStackTrace();
			}
		}
		CrashHandler crashHandler = new CrashHandler(listener, showDialog,
				killProcess);

		Thread.setDefaultUncaughtExceptionHandler(crashHandler);
	}

	/**
	 * Public default: no listener and no toast, and the process is killed after reporting.
	 */
	public CrashHandler() {
		this(null, false,
				true);
	}

	private CrashHandler(Listener callback, boolean showDialog,
			boolean killProcess) {
		this.callback = callback;
		this.showDialog = showDialog;
		this.killProcess = killProcess;
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable tr) {
		try {
			// A null throwable makes rootCause return null, so printStackTrace throws and the
			// outer catch kills the process.
			tr = rootCause(tr);
			tr.printStackTrace();

			String buildInfo = ResourceStrings.formatUnescaped(StringIds.crashInfoFormat, AppInfo.getAppName(), Build.MODEL + "@" + Build.MANUFACTURER, Build.VERSION.SDK, Build.VERSION.RELEASE, AppUtils.getVersionName(true), thread.toString(),
							formatStackTrace(tr), ResourceStrings.loadString(StringIds.crashExtra));

			if (null != callback) {
				// 如果有回调函数，将异常信息保存到文件。
				AppUtils.writeFile("DzCrashInfo.bin", buildInfo);
			} else {
				// 如果没有回调函数，将异常信息复制到剪切板，以便调试。
				try {
					ClipboardManager clipBoard = (ClipboardManager) DzWindow
							.getMainActivity().getSystemService(
									Context.CLIPBOARD_SERVICE);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						clipBoard.setPrimaryClip(ClipData.newPlainText("text",
								buildInfo));
					else
						clipBoard.setText(buildInfo);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// 显示异常信息，并等待其显示一段时间。
			if (showDialog) {
				final String message = ResourceStrings.formatUnescaped(StringIds.crashMessageFormat, AppInfo.getAppName(), ResourceStrings.loadString(StringIds.crashExtra),
								AppUtils.getVersionName(true), Build.MODEL + "@" + Build.MANUFACTURER, Build.VERSION.RELEASE, tr.toString());
				// Toast needs a Looper on its thread, and the crashing thread's loop may no longer
				// run, so a fresh thread prepares and runs its own.
				new Thread() {
					@Override
					public void run() {
						Looper.prepare();
						ToastUtils.show(message);
						Looper.loop();
					}
				}.start();
				// Keeps the crashing thread alive for 4.5 seconds so the toast is visible before
				// the process is killed.
				Thread.sleep(4500);
			}
			// 退出当前进程。
			if (killProcess)
				AppUtils.killProcess();
		} catch (Throwable e) {
			// 退出当前进程。
			AppUtils.killProcess();
		}
	}

	/**
	 * 获取根异常。
	 * @param tr 要处理的异常。
	 * @return 最内层的异常。
	 */
	private static Throwable rootCause(Throwable tr) {
		if (null == tr)
			return null;

		while (tr.getCause() != null)
			tr = tr.getCause();

		return tr;
	}

	/**
	 * 将异常消息及其调用堆栈格式化为文本。
	 *
	 * @param tr 要格式化的异常。
	 * @return 格式化后的文本。
	 */
	private static String formatStackTrace(Throwable tr) {
		// Output is a newline, the cause's toString, then each frame on its own line, for example
		// "\njava.lang.IllegalStateException: x\ncom.a.B.c(B.java:5)\n".
		tr = rootCause(tr);
		StringBuilder stb = new StringBuilder();
		stb.append("\n" + tr.toString() + "\n");
		StackTraceElement[] stackTrace = tr.getStackTrace();
		if ((stackTrace != null) && (stackTrace.length > 0))
			for (StackTraceElement element : stackTrace)
				stb.append(element.toString() + "\n");
		return stb.toString();
	}
}
