package com.cydelix.module.utils;

import android.content.Context;
import android.provider.Settings;

public class AccessibilityUtil {

    /**
     * Reads the system's accessibility switch; a missing setting counts as off.
     */
    public static boolean isAccessibilityEnabled(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0) == 1;
    }
}
