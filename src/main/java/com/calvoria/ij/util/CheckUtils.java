/*
 * Small null-tolerant checks: whether a string is null or empty, and whether an activity is
 * neither finishing nor destroyed.
 */
package com.calvoria.ij.util;

import android.app.Activity;

public final class CheckUtils {
    private CheckUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isActivityRunning(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
