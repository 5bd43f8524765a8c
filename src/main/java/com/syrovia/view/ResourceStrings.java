/*
 * Reads string resources through the app context's Resources and returns null whenever the
 * context, lookup, value type or format fails; formatting builds on loading, and unescaping builds
 * on formatting.
 */
package com.syrovia.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;

import com.syrovia.common.AppContext;

public abstract class ResourceStrings {
    /**
     * One reusable buffer shared by all lookups, so it also serves as the lock that stops
     * concurrent calls from overwriting each other's value.
     */
    private static TypedValue typedValue = new TypedValue();

    public static String loadString(int resId) {
        String str;
        synchronized (typedValue) {
            try {
                Context context = AppContext.getContext();
                Resources resources = context == null ? null : context.getResources();
                // With no context, resources is null and this line throws; the catch turns that
                // into null.
                resources.getValue(resId, typedValue, true);
                // Non-string values such as integers yield null instead of being converted.
                if (typedValue.type != TypedValue.TYPE_STRING) {
                    str = null;
                } else if (typedValue.string == null) {
                    str = null;
                } else {
                    str = typedValue.string.toString();
                }
            } catch (Throwable e) {
                str = null;
            }
        }
        return str;
    }

    public static String formatString(int resId, Object... args) {
        try {
            String format = loadString(resId);
            // Arguments that don't match the format make String.format throw, which the catch also
            // turns into null.
            return format == null ? null : String.format(format, args);
        } catch (Throwable e) {
            return null;
        }
    }

    public static String formatUnescaped(int resId, Object... args) {
        String text = formatString(resId, args);
        // Turns literal two-character sequences such as backslash plus n into real control
        // characters; null or empty text passes through unchanged.
        return !TextUtils.isEmpty(text) ? text.replace("\\r", "\r").replace("\\n", "\n").replace("\\t", "\t") : text;
    }
}
