package com.baijiayun.groupclassui.window.toolbar;

import android.content.Context;

import com.baijiayun.groupclassui.container.ShapePaint;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.liveuibase.widgets.toolbar.BaseGraphMenuWindow;
import com.baijiayun.liveuibase.widgets.toolbar.ColorSelectData;
import com.baijiayun.liveuibase.widgets.toolbar.WidthSelectData;

/**
 * The toolbar's shape menu: a shape pick turns the shared paint to that shape in shape mode, a
 * width pick sets the shapes' stroke (the dotted item, width 0, keeps it), a colour pick the colour.
 */
public class GraphMenuWindow extends BaseGraphMenuWindow {
    private final IRouter router;

    public GraphMenuWindow(Context context, IRouter router) {
        super(context);
        this.router = router;
    }

    @Override
    protected void initDefaultDrawable(OnShapeChangeModel defaultModel) {
        // Runs inside the base constructor, before the router is set: the paint's own default stays.
    }

    @Override
    protected void onChangeShape(OnShapeChangeModel model) {
        ShapePaint paint = ShapePaint.of(router);
        paint.setShapeType(model.getShapeType());
        paint.setPPtEditMode(LPConstants.PPTEditMode.ShapeMode);
    }

    @Override
    protected void onChangeWidth(WidthSelectData data) {
        if (data.width > 0) ShapePaint.of(router).setCustomStrokeWidth(data.width);
    }

    @Override
    protected void onChangeColor(ColorSelectData data) {
        ShapePaint.of(router).setShapeColor(data.color);
    }
}
