/*
 * Stand-in for the live SDK's version note: the UI layer tells the SDK its own name and version,
 * which the SDK reports to the server with each entry.
 */
package com.baijiayun.livecore.utils;

public class LPSdkVersionUtils {
    private static String sdkVersion;

    public static void setSdkVersion(String version) {
        sdkVersion = version;
    }

    public static String getSdkVersion() {
        return sdkVersion;
    }
}
