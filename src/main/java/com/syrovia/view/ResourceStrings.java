package com.syrovia.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;

import com.syrovia.common.AppContext;

public abstract class ResourceStrings {
    private static TypedValue typedValue = new TypedValue();

    public static String loadString(int i) {
        String str;
        // Every lookup overwrites the shared TypedValue, so reading it and copying the string out
        // must stay under this lock.
        synchronized (typedValue) {
            try {
                Context context = AppContext.getContext();
                Resources resources = context == null ? null : context.getResources();
                // With no context, resources is null and this throws; the catch returns null for
                // that and for a missing id.
                resources.getValue(i, typedValue, true);
                // 3 is TypedValue.TYPE_STRING
                if (typedValue.type != 3) {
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

    public static String formatString(int i, Object... args) {
        try {
            String loadString = loadString(i);
            return loadString == null ? null : String.format(loadString, args);
        } catch (Throwable e) {
            return null;
        }
    }

    public static String formatUnescaped(int i, Object... args) {
        String formatString = formatString(i, args);
        // Turns literal backslash escapes into control characters, so "a\\nb" becomes two lines;
        // null or empty passes through unchanged.
        return !TextUtils.isEmpty(formatString) ? (formatString = formatString.replace("\\r", "\r")).replace("\\n", "\n").replace("\\t", "\t") : formatString;
    }
}
