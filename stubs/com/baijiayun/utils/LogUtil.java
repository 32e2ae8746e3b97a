/*
 * Stand-in for the RTC engine's logger: writes to the Android log.
 */
package com.baijiayun.utils;

import android.util.Log;

public class LogUtil {
    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
