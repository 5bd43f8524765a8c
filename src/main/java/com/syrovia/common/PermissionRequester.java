package com.syrovia.common;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;

import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceStrings;

/**
 * 权限请求器，用于向用户请求权限。<br>
 */
@SuppressLint("NewApi")
public abstract class PermissionRequester {
	/**
	 * 当获得用户确认之后的回调函数。<br>	
	 * @param permission 获得授权的权限。
	 */
	public abstract void onGranted(String permission);

	/**
	 * 当被用户拒绝之后的回调函数。<br>
	 * @param permission 被拒绝的权限。
	 */
	public void onDenied(String permission) {
	}

	/**
	 * 向Activity请求权限。<br>
	 * @param activity 要进行权限请求的Activity。
	 * @param perms 权限名列表。
	 * @param requestStrs 权限的模块名。这个字符串将显示在系统确认对话框中；
	 * @param receiver 接收获得授权或者拒绝的实例；
	 */
	private static void requestFrom(DzActivity activity, String[] perms, String[] requestStrs, PermissionRequester receiver) {
		// A null or empty list returns without calling either callback.
		if (perms == null || perms.length <= 0)
			return;

		requestAt(activity, 0, perms, requestStrs, receiver);
	}

	/**
	 * 向Activity请求权限。<br>
	 * @param activity 要进行权限请求的Activity。
	 * @param index 要请求的权限的索引；
	 * @param permissions 权限名列表。
	 * @param requestStrs 权限的模块名。这个字符串将显示在系统确认对话框中；
	 * @param receiver 接收获得授权或者拒绝的实例；
	 */
	static protected void requestAt(final DzActivity activity, final int index, final String[] permissions, final String[] requestStrs, final PermissionRequester receiver) {
		// requestStrs may be shorter than permissions. A missing entry is null and then no toast
		// is shown.
		final String requestStr = (requestStrs != null && index < requestStrs.length) ? requestStrs[index] : null;
		final String permission = permissions[index];
		// Chains the requests. Each grant moves on to the next index, and only the grant of the
		// last permission reaches receiver.onGranted. The first denial stops the chain and reports
		// that permission.
		final PermissionRequester stepReceiver = new PermissionRequester() {
			@Override
			public void onGranted(String p) {
				if (index >= permissions.length - 1) {
					// 完成权限请求。
					if (receiver != null)
						receiver.onGranted(p);
				} else {
					// 进行下一个权限的请求。
					requestAt(activity, index + 1, permissions, requestStrs, receiver);
				}
			}

			@Override
			public void onDenied(String p) {
				// 完成权限请求。
				super.onDenied(p);
				if (receiver != null)
					receiver.onDenied(p);
			}
		};

		try {
			// Below API 23 permissions are fixed at install time, so no dialog can be shown. A
			// missing permission is reported as denied at once.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				// 在Android 6以下的手机系统中，直接检查是否已获得权限。
				if (activity.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
					stepReceiver.onGranted(permission);
					return;
				}

				stepReceiver.onDenied(permission);

				if (!TextUtils.isEmpty(requestStr))
					ToastUtils.show(ResourceStrings.formatString(StringIds.permissionRequired, requestStr));

				return;
			}

			int granted = PackageManager.PERMISSION_DENIED;
			// With a target below 23, checkSelfPermission reports install-time grants.
			// PermissionChecker also reflects permissions the user revoked in settings.
			if (AppUtils.getTargetSdkVersion() < Build.VERSION_CODES.M)
				// 目标版本低于Android 6时，通过PermissionChecker检查权限。
				granted = PermissionChecker.checkSelfPermission(activity, permission);
			else
				// 目标版本为Android 6或者更高时，由Activity检查权限。
				granted = activity.checkSelfPermission(permission);

			if (granted == PackageManager.PERMISSION_GRANTED) {
				// 已经有该权限，直接返回；
				stepReceiver.onGranted(permission);
				return;
			}

			boolean shouldShowRequestPermissionRationale = activity.shouldShowRequestPermissionRationale(permission);
			// 在Android 6或者更高系统中，向Activity请求权限。
			activity.requestPermissions(new String[] { permission }, new DzActivity.PermissionCallback() {
				@SuppressWarnings("synthetic-access")
				@Override
				public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
					// An empty result array, e.g. a cancelled request, counts as a denial.
					boolean bGranted = grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
					if (bGranted) {
						stepReceiver.onGranted(permission);
						return;
					}

					// 被用户拒绝的权限；
					stepReceiver.onDenied(permission);
				}
			});
		} catch (Throwable tr) {
			// Any failure while checking or requesting is reported as a denial of this permission.
			tr.printStackTrace();
			stepReceiver.onDenied(permission);
		}
	}

	/**
	 * 向Activity请求权限。<br>
	 * @param activity 要进行权限请求的Activity。
	 * @param perms 权限名列表。
	 * @param requestStrResIds 权限模块名的字符串资源ID列表；
	 * @param receiver 接收获得授权或者拒绝的实例；
	 */
	public static void requestPermissions(DzActivity activity, String[] perms, int[] requestStrResIds, PermissionRequester receiver) {
		if (requestStrResIds != null && requestStrResIds.length > 0) {
			String[] requestStrs = new String[requestStrResIds.length];
			for (int i = requestStrResIds.length - 1; i >= 0; i--) {
				int resId = requestStrResIds[i];
				// Entry i is the module name shown for perms[i].
				requestStrs[i] = ResourceStrings.loadString(resId);
			}
			requestFrom(activity, perms, requestStrs, receiver);
		} else {
			requestFrom(activity, perms, null, receiver);
		}
	}
}
