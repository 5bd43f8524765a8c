/*
 * Base Activity that, on creation, stores the application context in AppContext and itself in
 * DzWindow. It also routes permission results to one callback per request: each requestPermissions
 * call takes a fresh code and stores the callback under it, and onRequestPermissionsResult removes
 * and calls the matching callback.
 */
package com.syrovia.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;

import com.syrovia.common.AppContext;

/**
 * 库的 Activity 基类。<br>
 */
public class DzActivity extends Activity {
	/**
	 * 权限请求结果的回调接口。<br>
	 */
	public interface PermissionCallback {
		void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
	}

	/**
	 * The map belongs to this instance, so a request still pending when the activity is recreated
	 * loses its callback.
	 */
	private final SparseArray<PermissionCallback> permissionCallbacks = new SparseArray<PermissionCallback>();
	/**
	 * Codes count up from 1 within each instance, so pending requests never share a code.
	 */
	private int nextRequestCode = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs before a subclass's own onCreate code that follows super, so static helpers
		// can use the Context from then on.
		AppContext.setContext(this);
		DzWindow.setMainActivity(this);
	}

	/**
	 * 请求权限，并将该请求的结果交给回调函数。<br>
	 * @param permissions 权限名列表。
	 * @param callback 接收请求结果的回调函数。
	 */
	public void requestPermissions(String[] permissions, PermissionCallback callback) {
		int requestCode = nextRequestCode++;
		permissionCallbacks.put(requestCode, callback);
		// Calls Activity's own overload that takes an int request code, which needs API 23.
		requestPermissions(permissions, requestCode);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionCallback callback = permissionCallbacks.get(requestCode);
		if (callback != null) {
			// The callback is removed before it is called, so it runs at most once; results with
			// unknown codes are ignored.
			permissionCallbacks.remove(requestCode);
			callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
