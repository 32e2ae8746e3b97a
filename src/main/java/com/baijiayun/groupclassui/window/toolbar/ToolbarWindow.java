package com.baijiayun.groupclassui.window.toolbar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baijiayun.bjyutils.kt.UtilsKt;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.container.ShapePaint;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.widget.DragRelativeLayout;
import com.baijiayun.livebase.context.LPConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The drawing toolbar: a draggable column of tools. Select hands the board back to paging and
 * selecting; pen and marker open their width menus, shape the graph menu and text the text menu
 * (through the router, which the activity turns into popups); laser turns laser drawing on. The
 * picked tool stays marked. Without drawing rights only select is shown (PPT rights).
 */
public class ToolbarWindow extends ToolbarBaseWindow {
    private DragRelativeLayout dragLayout;
    // Set in onCreateView, which runs inside the base constructor: no field initialisers here.
    private List<View> tools;
    private View selectTool;

    public ToolbarWindow(Context context, boolean isFullScreen) {
        super(context);
        // The full-screen bar sits fixed beside the full-screen board; the normal one is dragged,
        // and starts beside the left menu.
        dragLayout.setCanDrag(!isFullScreen);
        if (!isFullScreen) dragLayout.setX(context.getResources().getDimensionPixelSize(R.dimen.bjysc_left_menu_width));
    }

    @Override
    protected View onCreateView(Context context) {
        dragLayout = new DragRelativeLayout(context);
        // Only as big as its tools, so a drag moves the bar within the menu area.
        dragLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        tools = new ArrayList<>();
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        dragLayout.addView(column);
        selectTool = addTool(column, R.string.bjysc_toolbar_select, v -> {
            ShapePaint.of(iRouter).setPPtEditMode(LPConstants.PPTEditMode.Normal);
            iRouter.getSubjectByKey(EventKey.SelectModeEnable).onNext(true);
        });
        addTool(column, R.string.bjysc_toolbar_pen, v -> drawLine(DrawLineMode.PEN_MODE, v));
        addTool(column, R.string.bjysc_toolbar_marker, v -> drawLine(DrawLineMode.MARKER_MODE, v));
        addTool(column, R.string.bjysc_toolbar_graph, v -> iRouter.getSubjectByKey(EventKey.GraphMenuEnable).onNext(v));
        addTool(column, R.string.bjysc_toolbar_text, v -> {
            iRouter.getSubjectByKey(EventKey.LaserDrawEnable).onNext(false);
            iRouter.getSubjectByKey(EventKey.DrawTextEnable).onNext(v);
        });
        addTool(column, R.string.bjysc_toolbar_laser, v -> iRouter.getSubjectByKey(EventKey.LaserDrawEnable).onNext(true));
        return dragLayout;
    }

    private View addTool(LinearLayout column, int textId, View.OnClickListener action) {
        TextView tool = new TextView(column.getContext());
        tool.setText(textId);
        tool.setTextColor(Color.WHITE);
        tool.setGravity(Gravity.CENTER);
        tool.setBackgroundResource(R.drawable.bjysc_toolbar_item_bg);
        tool.setOnClickListener(v -> {
            // Each tool closes the other tools' popups first, then marks itself.
            iRouter.getSubjectByKey(EventKey.ClearToolbarWindow).onNext(true);
            for (View t : tools) t.setSelected(t == v);
            action.onClick(v);
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(UtilsKt.getDp(48), UtilsKt.getDp(32));
        lp.topMargin = UtilsKt.getDp(2);
        column.addView(tool, lp);
        tools.add(tool);
        return tool;
    }

    /** Free-hand drawing: text and laser off, the paint back to free hand, the width menu opened. */
    private void drawLine(DrawLineMode mode, View anchor) {
        iRouter.getSubjectByKey(EventKey.DrawTextEnable).onNext(false);
        iRouter.getSubjectByKey(EventKey.LaserDrawEnable).onNext(false);
        ShapePaint paint = ShapePaint.of(iRouter);
        paint.setShapeType(LPConstants.ShapeType.Doodle);
        paint.setPPtEditMode(LPConstants.PPTEditMode.ShapeMode);
        iRouter.getSubjectByKey(EventKey.DrawLineModeEnable).onNext(Arrays.asList(mode, anchor));
    }

    /** Shows the tools the rights allow: select with PPT or drawing rights, the rest with drawing rights. */
    public void updateView(boolean hasPPTAuth, boolean hasDrawMic) {
        for (View tool : tools) {
            boolean shown = tool == selectTool ? hasPPTAuth || hasDrawMic : hasDrawMic;
            tool.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    public void setOnUpdateLayoutParamsListener(DragRelativeLayout.OnUpdateLayoutParamsListener listener) {
        dragLayout.setOnUpdateLayoutParamsListener(listener);
    }

    /** The area the bar is dragged in (the menu container's size): the bar is kept inside it. */
    public void setDragParam(int width, int height) {
        dragLayout.setX(Math.max(0, Math.min(dragLayout.getX(), width - dragLayout.getWidth())));
        dragLayout.setY(Math.max(0, Math.min(dragLayout.getY(), height - dragLayout.getHeight())));
    }
}
