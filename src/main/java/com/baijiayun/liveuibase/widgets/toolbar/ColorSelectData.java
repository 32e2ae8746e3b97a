package com.baijiayun.liveuibase.widgets.toolbar;

import com.baijiayun.liveuibase.base.BaseUIConstant;

/** A colour picked in a drawing menu, with the menu it came from. */
public class ColorSelectData {
    public final BaseUIConstant.SelectSrc src;
    public final int color;

    public ColorSelectData(BaseUIConstant.SelectSrc src, int color) {
        this.src = src;
        this.color = color;
    }
}
