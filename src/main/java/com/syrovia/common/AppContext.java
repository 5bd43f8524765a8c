/*
 * Holds one process-wide Context in a static field. AppInfo, AppUtils and ToastUtils read it, so
 * they only work after setContext has run.
 */
package com.syrovia.common;

import android.content.Context;

/**
 * 应用程序的 Context，由 DzActivity.onCreate 登记。<br>
 */
public final class AppContext {
	private static Context context = null;

	/**
	 * @return 应用程序的 Context，尚未登记时返回 null。
	 */
	public static Context getContext() {
		return context;
	}

	/**
	 * 登记应用程序的 Context。<br>
	 * @param ctx 任意 Context，保存其 ApplicationContext。
	 */
	public static void setContext(Context ctx) {
		// Keeping the application context, not ctx itself, avoids holding on to an Activity after
		// it is destroyed.
		context = ctx.getApplicationContext();
	}
}
