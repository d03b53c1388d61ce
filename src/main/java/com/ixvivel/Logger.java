/*
 * Static wrappers over android.util.Log: e and d use one fixed tag, while w uses the caller's
 * class name as its tag.
 */
package com.ixvivel;

import android.util.Log;

/**
 * 日志输出
 */
final class Logger {
    private static final String TAG = "ixvivel";

    public static void e(String msg) {
        // String.valueOf prints a null message, such as a null exception message, as the text
        // null.
        Log.e(TAG, String.valueOf(msg));
    }

    public static void w(Class cls, String msg) {
        Log.w(cls.getSimpleName(), msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
