/*
 * Gives the crash and permission string resource IDs from the generated R class short constant
 * names for code in the common package.
 */
package com.syrovia.common;

import com.syrovia.R;

/**
 * common 包使用的字符串资源 ID。<br>
 */
public final class StringIds {
	public static final int crashInfoFormat = R.string.crash_info_format;
	public static final int crashExtra = R.string.crash_extra;
	public static final int crashMessageFormat = R.string.crash_message_format;
	public static final int permissionRequired = R.string.permission_required;
}
