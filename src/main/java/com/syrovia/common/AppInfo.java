/*
 * Reads the application's label through the Context in AppContext; before setContext has run, that
 * Context is null and the call throws.
 */
package com.syrovia.common;

import android.content.Context;

/**
 * 应用程序信息。<br>
 */
public final class AppInfo {
	/**
	 * @return 应用程序的名称（标签）。
	 */
	public static String getAppName() {
		Context context = AppContext.getContext();
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}
}
