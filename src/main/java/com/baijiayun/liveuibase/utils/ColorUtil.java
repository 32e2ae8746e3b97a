package com.baijiayun.liveuibase.utils;

/**
 * A colour of its own for each user: the user's number is hashed into a hue, with a fixed
 * saturation and value, so the same number always gets the same colour.
 */
public class ColorUtil {
    /** HSV values (hue 0..360, saturation, value) for Color.HSVToColor. */
    public static float[] getColor(String number) {
        int hash = number == null ? 0 : number.hashCode();
        return new float[]{Math.floorMod(hash, 360), 0.5f, 0.85f};
    }
}
