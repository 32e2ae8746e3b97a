package com.baijiayun.livebase.utils;

import android.text.TextUtils;

/**
 * Builds image URLs for the Alibaba Cloud OSS image service, which scales and crops an image on the
 * server when the URL carries an x-oss-process parameter.
 */
public final class AliCloudImageUtil {

    private AliCloudImageUtil() {
    }

    /** The image scaled to width x height with the given resize mode (e.g. m_mfit, m_fill). */
    public static String getScaledUrl(String url, String mode, int width, int height) {
        return process(url, "image/resize," + mode + ",w_" + width + ",h_" + height);
    }

    /** The avatar cut to a size x size square and rounded to a circle. */
    public static String getRoundedAvatarUrl(String url, int size) {
        return process(url, "image/resize,m_fill,w_" + size + ",h_" + size + "/circle,r_" + size / 2);
    }

    private static String process(String url, String action) {
        if (TextUtils.isEmpty(url) || url.contains("x-oss-process=")) return url;
        return url + (url.contains("?") ? "&" : "?") + "x-oss-process=" + action;
    }
}
