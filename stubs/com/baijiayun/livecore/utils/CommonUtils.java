/*
 * Stand-in for the live SDK's CommonUtils: URL-encodes text as UTF-8 (null gives "").
 */
package com.baijiayun.livecore.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CommonUtils {
    public static String encodeUTF8(String text) {
        try {
            return text == null ? "" : URLEncoder.encode(text, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
