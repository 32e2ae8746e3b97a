// Stands in for com.baijiayun.bjyutils.PackageInfoUtils of the maker's utility library: reads the
// app's own version from the package manager.
package com.baijiayun.bjyutils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageInfoUtils {
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return "";
        }
    }
}
