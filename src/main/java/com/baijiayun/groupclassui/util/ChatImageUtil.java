/*
 * Sizes a chat picture for its row, keeping its aspect ratio.
 */
package com.baijiayun.groupclassui.util;

public class ChatImageUtil {

    /**
     * Rescales size ({width, height}) in place: the longer side to at most maxSize, then the
     * shorter side to at least minSize (the longer one then stays at most maxSize). An unknown
     * size (0 or less) becomes a square of maxSize.
     */
    public static void calculateImageSize(int[] size, int maxSize, int minSize) {
        if (size[0] <= 0 || size[1] <= 0) {
            size[0] = size[1] = maxSize;
            return;
        }
        float scale = Math.min(1f, (float) maxSize / Math.max(size[0], size[1]));
        float shorter = Math.min(size[0], size[1]) * scale;
        if (shorter < minSize) scale = (float) minSize / Math.min(size[0], size[1]);
        size[0] = Math.min(maxSize, Math.round(size[0] * scale));
        size[1] = Math.min(maxSize, Math.round(size[1] * scale));
    }
}
