/*
 * Keeps a static reference to the latest DzActivity. Only the view package can set it, as
 * DzActivity.onCreate does.
 */
package com.syrovia.view;

/**
 * 记录最后登记的 DzActivity。<br>
 */
public final class DzWindow {
	private static DzActivity mainActivity = null;

	/**
	 * @return 最后登记的 DzActivity，没有时返回 null。
	 */
	public static DzActivity getMainActivity() {
		return mainActivity;
	}

	static void setMainActivity(DzActivity activity) {
		mainActivity = activity;
	}
}
