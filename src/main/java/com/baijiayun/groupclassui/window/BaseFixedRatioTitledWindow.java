package com.baijiayun.groupclassui.window;

import android.content.Context;

import com.baijiayun.bjyutils.kt.UtilsKt;

/**
 * A titled window whose content keeps its width to height ratio (otherSizeRatio, 16:9 unless set)
 * when the user resizes it, and is never narrower than DEFAULT_MIN_SIZE dp (160 unless set). A
 * subclass may set both in onCreateView, before the view is created; they have no initial values
 * here because field initializers would run after that and undo them.
 */
public abstract class BaseFixedRatioTitledWindow extends BaseTitledWindow {

    protected int DEFAULT_MIN_SIZE;
    protected float otherSizeRatio;

    public BaseFixedRatioTitledWindow(Context context) {
        super(context);
    }

    @Override
    protected int[] adjustScaleSize(int width, int height) {
        int bars = rlTitleContainer.getHeight() + rlFooterContainer.getHeight();
        int minWidth = UtilsKt.getDp(DEFAULT_MIN_SIZE > 0 ? DEFAULT_MIN_SIZE : 160);
        float ratio = otherSizeRatio > 0 ? otherSizeRatio : 16f / 9f;
        int contentWidth = Math.max(minWidth, width);
        int contentHeight = Math.round(contentWidth / ratio);
        // A drag that leaves no room for the width's height shrinks the width instead.
        if (contentHeight + bars > height && height > bars) {
            contentHeight = height - bars;
            contentWidth = Math.max(minWidth, Math.round(contentHeight * ratio));
            contentHeight = Math.round(contentWidth / ratio);
        }
        return new int[]{contentWidth, contentHeight + bars};
    }
}
