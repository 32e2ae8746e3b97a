/*
 * Part of the player SDK stand-in: the size a video takes inside a box for a given AspectRatio,
 * shared by the renders and the watermark.
 */
package com.baijiayun.videoplayer.render;

public final class MeasureHelper {
    private int videoWidth, videoHeight, sarNum, sarDen;
    private AspectRatio aspectRatio = AspectRatio.AspectRatio_FIT_PARENT;

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    public void setSampleAspectRatio(int num, int den) {
        sarNum = num;
        sarDen = den;
    }

    public void setAspectRatio(AspectRatio ratio) {
        aspectRatio = ratio;
    }

    /**
     * Returns {width, height}. 16:9 and 4:3 fit that ratio into the box, FIT_PARENT fits the video
     * ratio (letterbox), FILL_PARENT covers the box with it (cropped), MATCH_PARENT takes the box.
     * Without a known video size FIT and FILL take the box.
     */
    public int[] measure(int boxWidth, int boxHeight) {
        float ratio;
        switch (aspectRatio) {
            case AspectRatio_16_9:
                ratio = 16f / 9;
                break;
            case AspectRatio_4_3:
                ratio = 4f / 3;
                break;
            case AspectRatio_MATCH_PARENT:
                return new int[]{boxWidth, boxHeight};
            default:
                if (videoWidth <= 0 || videoHeight <= 0) {
                    return new int[]{boxWidth, boxHeight};
                }
                ratio = videoWidth * (sarNum > 0 && sarDen > 0 ? (float) sarNum / sarDen : 1f) / videoHeight;
        }
        if (boxWidth <= 0 || boxHeight <= 0) {
            return new int[]{boxWidth, boxHeight};
        }
        boolean widthBound = ratio > (float) boxWidth / boxHeight;
        if (aspectRatio == AspectRatio.AspectRatio_FILL_PARENT) {
            widthBound = !widthBound;
        }
        return widthBound ? new int[]{boxWidth, Math.round(boxWidth / ratio)}
                : new int[]{Math.round(boxHeight * ratio), boxHeight};
    }
}
