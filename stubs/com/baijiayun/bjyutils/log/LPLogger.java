/*
 * Stand-in for the BJY utility library's logger: writes through android.util.Log, with a fixed
 * tag when the caller gives none.
 */
package com.baijiayun.bjyutils.log;

import android.util.Log;

public final class LPLogger {
    private static final String TAG = "LPLogger";

    private LPLogger() {
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
