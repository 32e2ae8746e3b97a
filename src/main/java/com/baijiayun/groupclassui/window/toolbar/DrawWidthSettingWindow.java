/*
 * Builds one popup for either pen or marker: a width group from four unpressed/pressed drawable
 * pairs, followed by the base window's colour list as a second group, then marks the first width
 * and the first colour as checked. Every pick goes through draw(), which fetches the router's
 * shared ShapePaint and sets it to doodle shape in shape mode before applying the width or colour.
 * A pick therefore also restores free-hand drawing if another tool changed the paint.
 */
package com.baijiayun.groupclassui.window.toolbar;

import android.content.Context;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.container.ShapePaint;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.liveuibase.widgets.popupwindow.BaseAutoArrangePopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The pen's (or the marker's) popup: four stroke widths, then the colours (items 4 on). A pick
 * puts the shared paint into free-hand drawing with that width or colour; the marker draws wider
 * and half transparent.
 */
public class DrawWidthSettingWindow extends BaseAutoArrangePopupWindow {
    private static final int WIDTH_GROUP = 1, COLOR_GROUP = 2;
    private final IRouter router;

    public DrawWidthSettingWindow(boolean isMarker, Context context, IRouter router) {
        super(context);
        this.router = router;
        int[][] items = {{R.drawable.base_draw_graph_width_1_unpress, R.drawable.base_draw_graph_width_1_press},
                {R.drawable.base_draw_graph_width_2_unpress, R.drawable.base_draw_graph_width_2_press},
                {R.drawable.base_draw_graph_width_3_unpress, R.drawable.base_draw_graph_width_3_press},
                {R.drawable.base_draw_graph_width_4_unpress, R.drawable.base_draw_graph_width_4_press}};
        List<ResSet> resSets = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            // The pen's widths are 2, 4, 6 and 8, and the marker's are 8, 16, 24 and 32. The value
            // is fixed per loop pass, so each item's lambda keeps its own width.
            float width = (isMarker ? 8 : 2) * (i + 1);
            resSets.add(new ResSet(getDrawable(items[i][0]), getDrawable(items[i][1], true), WIDTH_GROUP, null, v -> draw().setDoodleStrokeWidth(width)));
        }
        // For the marker the colour's red, green and blue are kept and its alpha is forced to
        // 0x80. For example, 0xFFFF0000 becomes 0x80FF0000, opaque red at about half opacity.
        setResSetsMergeColors(resSets, COLOR_GROUP, color -> draw().setShapeColor(isMarker ? (color & 0x00FFFFFF) | 0x80000000 : color));
        setSelectMode(3);
        setContentPadding(0, 0, 0, 4);
        createView();
        updateCheckedIndex(0);
        // The colours follow the four width items, so index items.length (4) is the first colour.
        updateCheckedIndex(items.length);
    }

    /** The shared paint, switched to free-hand drawing. */
    private ShapePaint draw() {
        ShapePaint paint = ShapePaint.of(router);
        paint.setShapeType(LPConstants.ShapeType.Doodle);
        paint.setPPtEditMode(LPConstants.PPTEditMode.ShapeMode);
        return paint;
    }

    @Override
    protected void initViewDataHashMap() {
        HashMap<Integer, GroupViewData> map = new HashMap<>();
        map.put(WIDTH_GROUP, new GroupViewData(context, 130, 32, 24, 32, 4));
        map.put(COLOR_GROUP, new GroupViewData(context, 130, 32, 24, 24, 4));
        viewDataHashMap = map;
    }
}
