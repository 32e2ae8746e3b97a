package com.baijiayun.liveuibase.widgets.toolbar;

import com.baijiayun.liveuibase.base.BaseUIConstant;

/** A stroke width picked in a drawing menu, with the menu it came from. */
public class WidthSelectData {
    public final BaseUIConstant.SelectSrc src;
    public final float width;

    public WidthSelectData(BaseUIConstant.SelectSrc src, float width) {
        this.src = src;
        this.width = width;
    }
}
