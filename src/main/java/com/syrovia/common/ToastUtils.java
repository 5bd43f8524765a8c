/*
 * Shows a long Toast on AppContext's context, so setContext must have run first; Toast needs a
 * thread that has a Looper.
 */
package com.syrovia.common;

import android.widget.Toast;

/**
 * 在应用程序的 Context 上显示 Toast。<br>
 */
public final class ToastUtils {
	/**
	 * 显示一条 Toast 消息。<br>
	 * @param text 消息文本。
	 */
	public static void show(String text) {
		Toast.makeText(AppContext.getContext(), text, Toast.LENGTH_LONG).show();
	}
}
