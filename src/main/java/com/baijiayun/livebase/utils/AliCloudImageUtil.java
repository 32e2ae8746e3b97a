/*
 * Asks the image cloud (Alibaba Cloud OSS image processing) for a resized picture by adding its
 * processing parameter to an http(s) URL; other URLs (local files, empty) are returned unchanged.
 */
package com.baijiayun.livebase.utils;

import android.text.TextUtils;

public class AliCloudImageUtil {

    /** The picture resized to width x height with the OSS resize mode, e.g. "m_mfit". */
    public static String getScaledUrl(String url, String mode, int width, int height) {
        return process(url, "image/resize," + mode + ",w_" + width + ",h_" + height);
    }

    /** An avatar cut to a size x size square with its corners rounded to a circle. */
    public static String getRoundedAvatarUrl(String url, int size) {
        return process(url, "image/resize,m_fill,w_" + size + ",h_" + size + "/rounded-corners,r_" + size / 2);
    }

    private static String process(String url, String operation) {
        if (TextUtils.isEmpty(url) || !(url.startsWith("http://") || url.startsWith("https://"))) return url;
        return url + (url.contains("?") ? "&" : "?") + "x-oss-process=" + operation;
    }
}
