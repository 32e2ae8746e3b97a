/*
 * Stand-in for the BJY utility library's PackageInfoUtils: the app's version name from the
 * package manager.
 */
package com.baijiayun.bjyutils;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PackageInfoUtils {
    private PackageInfoUtils() {
    }

    public static String getVersionName(Context context) {
        if (context == null) return "";
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
