/*
 * Robolectric tests that run against a fully set-up DzActivity. They check string loading and
 * formatting through ResourceStrings, the chained permission flow of PermissionRequester, and the
 * path a crash report takes to the clipboard, a toast and a process kill. Each test gets a fresh
 * activity from setUp. Permission answers are fed back through onRequestPermissionsResult, and the
 * callbacks append to the shared results list, which the tests compare in order.
 */
package com.syrovia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.syrovia.R;
import com.syrovia.common.CrashHandler;
import com.syrovia.common.PermissionRequester;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DzActivityTest {
	static final String SCAN = Manifest.permission.BLUETOOTH_SCAN, CONNECT = Manifest.permission.BLUETOOTH_CONNECT;

	DzActivity activity;
	final List<String> results = new ArrayList<String>();
	/**
	 * Logs each callback as "granted X" or "denied X", so both the order and the outcome of a
	 * chained request can be asserted.
	 */
	final PermissionRequester recver = new PermissionRequester() {
		@Override
		public void onGranted(String permission) {
			results.add("granted " + permission);
		}

		@Override
		public void onDenied(String permission) {
			results.add("denied " + permission);
		}
	};

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(DzActivity.class).setup().get();
	}

	/**
	 * Replies to the latest recorded request with a single result code, so it only suits requests
	 * that asked for one permission. It echoes the request code and names back, so the activity
	 * can route the answer to the pending request.
	 */
	void answer(int result) {
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { result });
	}

	@Test
	public void resourceStrings() {
		assertEquals("Syrovia", ResourceStrings.loadString(R.string.app_name));
		assertEquals("Bluetooth needs a permission that was not granted.", ResourceStrings.formatString(R.string.permission_required, "Bluetooth"));
		// The two assertions differ only in escaping: formatString leaves backslash-n as two
		// characters, while formatUnescaped turns it into a real newline.
		assertTrue(ResourceStrings.formatString(R.string.crash_message_format, "A", "B", "C", "D", "E", "F").contains("B\\nVersion: C"));
		assertTrue(ResourceStrings.formatUnescaped(R.string.crash_message_format, "A", "B", "C", "D", "E", "F").contains("B\nVersion: C"));
		// Asking for a non-string resource id makes loadString return null, and resource id 0
		// makes formatUnescaped return null.
		assertNull(ResourceStrings.loadString(android.R.integer.config_shortAnimTime));
		assertNull(ResourceStrings.formatUnescaped(0));
	}

	@Test
	public void permissionsChainedGrantedAndDenied() {
		shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(SCAN);
		int[] names = { R.string.app_name, R.string.app_name };
		PermissionRequester.requestPermissions(activity, new String[] { SCAN, CONNECT }, names, recver);
		// SCAN is held already, so only CONNECT is asked for.
		assertEquals(CONNECT, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		assertTrue(results.isEmpty());
		answer(PackageManager.PERMISSION_GRANTED);
		assertEquals(List.of("granted " + CONNECT), results);

		results.clear();
		// Denying CONNECT reports only CONNECT, and the last request still names CONNECT, so the
		// chain stops without ever asking for CAMERA. A null names array is accepted here.
		PermissionRequester.requestPermissions(activity, new String[] { CONNECT, Manifest.permission.CAMERA }, null, recver);
		answer(PackageManager.PERMISSION_DENIED);
		assertEquals(List.of("denied " + CONNECT), results);
		assertEquals(CONNECT, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
	}

	@Test
	public void crashReportGoesToClipboardToastAndKillsProcess() throws Exception {
		// The previous default handler is restored in finally so the CrashHandler installed here
		// does not carry over into other tests.
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		try {
			CrashHandler.install(null);
			// Calls the handler directly instead of throwing, so the test thread keeps running.
			// The cause chain lets the report show the root cause followed by a frame from this
			// test class.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
					new RuntimeException("outer", new IllegalStateException("root cause")));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		String report = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
		assertTrue(report, report.startsWith("Syrovia has stopped.\n"));
		assertTrue(report, report.contains("\njava.lang.IllegalStateException: root cause\ncom.syrovia.view.DzActivityTest"));
		assertTrue(report, report.endsWith("Please send this report to the developers."));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Syrovia has stopped."));
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("java.lang.IllegalStateException: root cause"));
		// ShadowProcess only records the kill, so the JVM stays alive for the assertions.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertSame(activity, DzWindow.getMainActivity());
	}
}
