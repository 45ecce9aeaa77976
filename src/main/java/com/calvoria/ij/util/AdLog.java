/*
 * Wraps android.util.Log so warnings and errors are printed only after setDebug(true); otherwise
 * they are dropped.
 */
package com.calvoria.ij.util;

import android.util.Log;

/**
 * SDK 日志，只在调试开关打开时输出
 */
public final class AdLog {
    /**
     * Static, so one switch covers every caller in the process; off by default.
     */
    private static boolean debug = false;

    private AdLog() {
    }

    public static void setDebug(boolean on) {
        debug = on;
    }

    public static void warn(String tag, String msg) {
        if (debug) {
            Log.w(tag, msg);
        }
    }

    public static void error(String tag, String msg, Throwable tr) {
        if (debug) {
            Log.e(tag, msg, tr);
        }
    }
}
