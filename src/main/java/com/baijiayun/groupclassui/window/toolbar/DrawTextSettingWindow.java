/*
 * Builds the text tool's colour popup from the base popup's shared colour list, placed after an
 * empty list so the colours form the only group. Each pick writes the colour into the router's
 * shared ShapePaint, which the board draws text with.
 */
package com.baijiayun.groupclassui.window.toolbar;

import android.content.Context;

import com.baijiayun.groupclassui.container.ShapePaint;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.liveuibase.widgets.popupwindow.BaseAutoArrangePopupWindow;

import java.util.ArrayList;
import java.util.HashMap;

/** The text tool's popup: the colours (items 0 on); a pick sets the shared paint's colour. */
public class DrawTextSettingWindow extends BaseAutoArrangePopupWindow {
    private static final int COLOR_GROUP = 1;

    public DrawTextSettingWindow(Context context, IRouter router) {
        super(context);
        // The router is captured by the lambda and looked up again at each pick, so the current
        // shared paint is the one changed.
        setResSetsMergeColors(new ArrayList<>(), COLOR_GROUP, color -> ShapePaint.of(router).setShapeColor(color));
        setSelectMode(3);
        setContentPadding(0, 0, 0, 4);
        createView();
        // The popup opens with the first colour marked as checked.
        updateCheckedIndex(0);
    }

    @Override
    protected void initViewDataHashMap() {
        HashMap<Integer, GroupViewData> map = new HashMap<>();
        map.put(COLOR_GROUP, new GroupViewData(context, 130, 32, 24, 24, 4));
        viewDataHashMap = map;
    }
}
