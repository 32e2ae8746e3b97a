/*
 * Builds a drawing-tool popup from one flat list of selectable items: nine shape items, then four
 * stroke-width items, then colours merged in by the base class. Every item carries a group id, and
 * each click goes through onItemClick. That method turns the clicked group's data into a call to
 * onChangeShape, onChangeWidth or onChangeColor for a subclass to handle. The constructor must add
 * all items before createView. Only after that does it mark the initial selections and report the
 * default straight-line shape through initDefaultDrawable.
 */
package com.baijiayun.liveuibase.widgets.toolbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.liveuibase.R;
import com.baijiayun.liveuibase.base.BaseUIConstant;
import com.baijiayun.liveuibase.widgets.popupwindow.BaseAutoArrangePopupWindow;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 画图菜单基类
 */

public abstract class BaseGraphMenuWindow extends BaseAutoArrangePopupWindow {
    /**
     * Group ids tag every ResSet and are the only thing onItemClick tests to pick the callback.
     * The same ids key the layout map in initViewDataHashMap, so a new group needs an entry in
     * both places.
     */
    private final int imgGroupId = 1, widthGroupId = 2, colorGroupId = 3;

    /**
     * Field initializers run after the superclass constructor returns, so getDrawable inside
     * OnShapeChangeModel is called on an already constructed window. The array order is the order
     * the shape items are added, so StraightLine is item 0 and TriangleSolid is item 8.
     */
    private final OnShapeChangeModel[] models = new OnShapeChangeModel[]{
            new OnShapeChangeModel(LPConstants.ShapeType.StraightLine, R.drawable.base_ic_graph_line_unpress, R.drawable.base_ic_graph_line_press),
            new OnShapeChangeModel(LPConstants.ShapeType.Arrow, R.drawable.base_ic_graph_arrow_unpress, R.drawable.base_ic_graph_arrow_press),
            new OnShapeChangeModel(LPConstants.ShapeType.DoubleArrow, R.drawable.base_ic_graph_doublearrow_unpress, R.drawable.base_ic_graph_doublearrow_press),
            new OnShapeChangeModel(LPConstants.ShapeType.Rect, R.drawable.base_ic_graph_rect_unpress, R.drawable.base_ic_graph_rect_press),
            new OnShapeChangeModel(LPConstants.ShapeType.Oval, R.drawable.base_ic_graph_oval_unpress, R.drawable.base_ic_graph_oval_press),
            new OnShapeChangeModel(LPConstants.ShapeType.Triangle, R.drawable.base_ic_graph_triangle_unpress, R.drawable.base_ic_graph_triangle_press),
            new OnShapeChangeModel(LPConstants.ShapeType.RectSolid, R.drawable.base_ic_graph_solid_rect_unpress, R.drawable.base_ic_graph_solid_rect_press),
            new OnShapeChangeModel(LPConstants.ShapeType.OvalSolid, R.drawable.base_ic_graph_solid_oval_unpress, R.drawable.base_ic_graph_solid_oval_press),
            new OnShapeChangeModel(LPConstants.ShapeType.TriangleSolid, R.drawable.base_ic_graph_solid_triangle_unpress, R.drawable.base_ic_graph_solid_triangle_press)
    };
    private final float paintSizeTiny = 2;
    private final float paintSizeSmall = 4;
    private final float paintSizeMedium = 6;
    /**
     * The dotted item reports a width of 0, so onChangeWidth receives 0 rather than a stroke size
     * when dotted is chosen.
     */
    private final float paintSizeDotted = 0;

    public BaseGraphMenuWindow(Context context) {
        super(context);
        List<ResSet> resSets = new ArrayList<>();

        for (int i = 0; i < models.length; i++) {
            // The loop variable i changes every turn and cannot be captured by the lambda, so
            // itemIndex fixes the value per item; the fourth item therefore always reports
            // models[3], Rect.
            final int itemIndex = i;
            resSets.add(new ResSet(models[i].normalDrawable, models[i].selectDrawable, imgGroupId, null, v -> {
                VdsAgent.lambdaOnClick(v);
                onItemClick(imgGroupId, models[itemIndex]);
            }));
        }

        // Width items follow the nine shapes, so in add order dotted is entry 9, paint size 2 is
        // entry 10, size 4 is entry 11 and size 6 is entry 12.
        resSets.add(new ResSet(getDrawable(R.drawable.base_iv_graph_group_dotted_nor),
                getDrawable(R.drawable.base_iv_graph_group_dotted_select, true),
                widthGroupId, null, v -> {
                    VdsAgent.lambdaOnClick(v);
                    onItemClick(widthGroupId, paintSizeDotted);
                }));
        resSets.add(new ResSet(getDrawable(R.drawable.base_draw_graph_width_1_unpress),
                getDrawable(R.drawable.base_draw_graph_width_1_press, true),
                widthGroupId, null, v -> {
                    VdsAgent.lambdaOnClick(v);
                    onItemClick(widthGroupId, paintSizeTiny);
                }));
        resSets.add(new ResSet(getDrawable(R.drawable.base_draw_graph_width_2_unpress),
                getDrawable(R.drawable.base_draw_graph_width_2_press, true),
                widthGroupId, null, v -> {
                    VdsAgent.lambdaOnClick(v);
                    onItemClick(widthGroupId, paintSizeSmall);
                }));
        resSets.add(new ResSet(getDrawable(R.drawable.base_draw_graph_width_3_unpress),
                getDrawable(R.drawable.base_draw_graph_width_3_press, true),
                widthGroupId, null, v -> {
                    VdsAgent.lambdaOnClick(v);
                    onItemClick(widthGroupId, paintSizeMedium);
                }));
        // Colours are merged after the shape and width sets, and their click reports the colour
        // value under colorGroupId. onItemClick handles that id in its fallback branch.
        setResSetsMergeColors(resSets, colorGroupId, color -> onItemClick(colorGroupId, color));
        setSelectMode(3);
        setContentPadding(0, 0, 0, 4);
        createView();
        // createView has to run first because the checked indexes refer to the built items; index
        // 0 is the straight-line shape.
        updateCheckedIndex(0);

        // Counting entries in the order they were added, index 10 is the width item that reports
        // paint size 2, so that width starts checked instead of dotted.
        updateCheckedIndex(10);

        // A fresh model is passed here instead of models[0], with isInitDrawable set. This lets a
        // subclass tell the startup call apart from a shape click, whose array models start out
        // false.
        OnShapeChangeModel onShapeChangeModel = new OnShapeChangeModel(LPConstants.ShapeType.StraightLine, R.drawable.base_ic_graph_line_unpress, R.drawable.base_ic_graph_line_press);
        onShapeChangeModel.isInitDrawable = true;
        initDefaultDrawable(onShapeChangeModel);
    }

    /**
     * Routes by group id alone, so any id that is neither the shape nor the width group is treated
     * as a colour. Each cast must match what the matching click lambda passes: a model, a boxed
     * float or the colour value. A mismatch throws ClassCastException.
     */
    private void onItemClick(int groupId, Object data) {
        if (groupId == imgGroupId) {
            onChangeShape((OnShapeChangeModel) data);
        } else if (groupId == widthGroupId) {
            onChangeWidth(new WidthSelectData(BaseUIConstant.SelectSrc.Graph, (float) data));
        } else {
            onChangeColor(new ColorSelectData(BaseUIConstant.SelectSrc.Graph, (int) data));
        }
    }

    @Override
    protected void initViewDataHashMap() {
        HashMap<Integer, GroupViewData> viewDataHashMap = new HashMap<>();
        viewDataHashMap.put(imgGroupId, new GroupViewData(context, 140, 38, 32, 32, 3));
        viewDataHashMap.put(widthGroupId, new GroupViewData(context, 130, 32, 24, 32, 4));
        viewDataHashMap.put(colorGroupId, new GroupViewData(context, 130, 32, 24, 24, 4));
        this.viewDataHashMap = viewDataHashMap;
    }

    @Override
    public void show(View anchor) {
        // Every show call goes through showWithViewOfDirection with direction -1, so all callers
        // get the same placement relative to the anchor.
        showWithViewOfDirection(anchor, -1);
    }

    /**
     * 初始化默认图形
     */
    protected abstract void initDefaultDrawable(OnShapeChangeModel defaultModel);

    /**
     * Called with the models entry of the clicked shape item.
     */
    protected abstract void onChangeShape(OnShapeChangeModel model);

    /**
     * Called with source Graph and the clicked item's paint size, which is one of 0, 2, 4 or 6.
     */
    protected abstract void onChangeWidth(WidthSelectData data);

    /**
     * Called with source Graph and the colour value reported by the merged colour items.
     */
    protected abstract void onChangeColor(ColorSelectData data);

    /**
     * Declared as an inner class rather than static because its constructor loads both drawables
     * through the enclosing window's getDrawable. The selected drawable uses the two-argument form
     * with true.
     */
    public class OnShapeChangeModel {
        LPConstants.ShapeType shapeType;
        Drawable selectDrawable;
        Drawable normalDrawable;
        /**
         * False for every entry built in models; only the constructor's startup model sets it to
         * true before initDefaultDrawable.
         */
        boolean isInitDrawable = false;

        public OnShapeChangeModel(LPConstants.ShapeType shapeType, int normalResId, int selectResId) {
            this.shapeType = shapeType;
            this.selectDrawable = getDrawable(selectResId, true);
            this.normalDrawable = getDrawable(normalResId);
        }

        public LPConstants.ShapeType getShapeType() {
            return shapeType;
        }

        public Drawable getSelectDrawable() {
            return selectDrawable;
        }

        public Drawable getNormalDrawable() {
            return normalDrawable;
        }

        public boolean isInitDrawable() {
            return isInitDrawable;
        }

        public void setInitDrawable(boolean initDrawable) {
            isInitDrawable = initDrawable;
        }
    }

}
