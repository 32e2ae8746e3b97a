/*
 * Stand-in for the BJY common library's StringUtils.
 */
package com.baijiahulian.common.utils;

public final class StringUtils {
    private StringUtils() {
    }

    /** True for a non-empty string of decimal digits only. */
    public static boolean isNumeric(String text) {
        if (text == null || text.isEmpty()) return false;
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) return false;
        }
        return true;
    }

    public static String toString(int value) {
        return String.valueOf(value);
    }
}
