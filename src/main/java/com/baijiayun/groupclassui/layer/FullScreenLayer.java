package com.baijiayun.groupclassui.layer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.liveuibase.base.BaseWindow;

import java.util.HashMap;
import java.util.Map;

/**
 * The layer over the whole screen that holds a window while it is full screen: a window that
 * announces SetFullScreenWindowOn is moved here from its container, and moved back on
 * SetFullScreenWindowOff. Windows in this layer do not report their moves to the room.
 */
public class FullScreenLayer extends BaseLayerOfProfessionalClass {
    private final Map<View, ViewGroup> formerParents = new HashMap<>();

    public FullScreenLayer(Context context) {
        super(context);
    }

    public FullScreenLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onRoomActive() {
        super.onRoomActive();
        compositeDisposable.add(router.getSubjectByKey(EventKey.SetFullScreenWindowOn).ofType(BaseWindow.class).subscribe(window -> {
            View view = window.getView();
            ViewGroup parent = window.getParentViewGroup();
            if (parent == this) return;
            if (parent != null) {
                formerParents.put(view, parent);
                parent.removeView(view);
            }
            addView(view);
        }));
        compositeDisposable.add(router.getSubjectByKey(EventKey.SetFullScreenWindowOff).ofType(BaseWindow.class).subscribe(window -> {
            View view = window.getView();
            if (window.getParentViewGroup() != this) return;
            removeView(view);
            ViewGroup former = formerParents.remove(view);
            if (former != null) former.addView(view);
        }));
    }
}
