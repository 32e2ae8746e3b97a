/*
 * The full-screen area over the classroom: a window that goes full screen (SetFullScreenWindowOn)
 * is moved here from its place and goes back there when full screen ends (SetFullScreenWindowOff).
 * It also holds the overlays the screen adds (GroupLayer, the text edit box). A press on it is
 * reported to the screen's listener; it does not move itself. While a window is full screen the
 * container keeps the full-screen drawing toolbar, which the screen adds with addToolbarWindow.
 */
package com.baijiayun.groupclassui.container;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.global.RouterListener;
import com.baijiayun.groupclassui.widget.DragRelativeLayout;
import com.baijiayun.groupclassui.window.toolbar.ToolbarWindow;
import com.baijiayun.liveuibase.base.BaseWindow;

import io.reactivex.disposables.CompositeDisposable;

public class FullScreenContainer extends DragRelativeLayout {
    private final CompositeDisposable disposables = new CompositeDisposable();
    private View fullView;
    private ViewGroup formerParent;
    private int formerIndex;
    private ToolbarWindow toolbarWindow;

    public FullScreenContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCanDrag(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!(getContext() instanceof RouterListener)) return;
        IRouter router = ((RouterListener) getContext()).getRouter();
        disposables.add(router.getSubjectByKey(EventKey.SetFullScreenWindowOn).ofType(BaseWindow.class).subscribe(this::takeWindow));
        disposables.add(router.getSubjectByKey(EventKey.SetFullScreenWindowOff).ofType(BaseWindow.class)
                .filter(window -> window.getView() == fullView).subscribe(window -> giveBack()));
    }

    private void takeWindow(BaseWindow window) {
        View view = window.getView();
        if (view == fullView) {
            view.bringToFront();
            return;
        }
        giveBack();
        fullView = view;
        formerParent = (ViewGroup) view.getParent();
        if (formerParent != null) {
            formerIndex = formerParent.indexOfChild(view);
            formerParent.removeView(view);
        }
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (toolbarWindow == null) toolbarWindow = new ToolbarWindow(getContext(), true);
    }

    public ToolbarWindow getToolBarVindow() {
        return toolbarWindow;
    }

    public void addToolbarWindow() {
        if (toolbarWindow == null || toolbarWindow.getParentViewGroup() != null) return;
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_VERTICAL);
        addView(toolbarWindow.getView(), params);
    }

    /** Puts the full-screen window back where it was taken from, with the layout it has now. */
    private void giveBack() {
        if (fullView == null) return;
        if (toolbarWindow != null) {
            removeView(toolbarWindow.getView());
            toolbarWindow.onDestroy();
            toolbarWindow = null;
        }
        removeView(fullView);
        if (formerParent != null) formerParent.addView(fullView, Math.min(formerIndex, formerParent.getChildCount()));
        fullView = null;
        formerParent = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        disposables.clear();
        super.onDetachedFromWindow();
    }
}
