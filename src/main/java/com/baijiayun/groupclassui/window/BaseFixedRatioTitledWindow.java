package com.baijiayun.groupclassui.window;

import android.content.Context;

import com.baijiayun.bjyutils.kt.UtilsKt;

/**
 * A titled window whose content keeps its width to height ratio (otherSizeRatio) when the user
 * resizes it, and is never narrower than DEFAULT_MIN_SIZE dp. A subclass may set both before the
 * view is created.
 */
public abstract class BaseFixedRatioTitledWindow extends BaseTitledWindow {

    protected int DEFAULT_MIN_SIZE = 160;
    protected float otherSizeRatio = 16f / 9f;

    public BaseFixedRatioTitledWindow(Context context) {
        super(context);
    }

    @Override
    protected int[] adjustScaleSize(int width, int height) {
        int bars = rlTitleContainer.getHeight() + rlFooterContainer.getHeight();
        int contentWidth = Math.max(UtilsKt.getDp(DEFAULT_MIN_SIZE), width);
        int contentHeight = Math.round(contentWidth / otherSizeRatio);
        // A drag that leaves no room for the width's height shrinks the width instead.
        if (contentHeight + bars > height && height > bars) {
            contentHeight = height - bars;
            contentWidth = Math.max(UtilsKt.getDp(DEFAULT_MIN_SIZE), Math.round(contentHeight * otherSizeRatio));
            contentHeight = Math.round(contentWidth / otherSizeRatio);
        }
        return new int[]{contentWidth, contentHeight + bars};
    }
}
