/*
 * Stand-in for the live SDK's small-blackboard pager (a renderer: a plain frame showing the
 * current page's whiteboard view). It keeps the page keys (layers) and the current page, makes a
 * whiteboard view per page as it is shown, keeps at most maxPage pages' views and drops the others,
 * telling the callback each time.
 */
package com.baijiayun.livecore.ppt.smallblackboard;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SmallBlackboardView {
    private final Context context;
    private final IWhiteboardViewCallback callback;
    private final FrameLayout root;
    private final List<String> layers = new ArrayList<>();
    private final Map<String, WhiteboardView> pages = new LinkedHashMap<>();
    private int current;
    private int maxPage = 1;
    private WhiteboardView.OnShapeSelectedListener onShapeSelectedListener;

    public SmallBlackboardView(Context context, IWhiteboardViewCallback callback) {
        this.context = context;
        this.callback = callback;
        root = new FrameLayout(context);
        root.setOnClickListener(v -> callback.onViewTap(v, 0, 0));
    }

    public void initViewpager(int backgroundResId) {
        if (backgroundResId != 0) root.setBackgroundResource(backgroundResId);
    }

    public void setMaxPage(int maxPage) {
        this.maxPage = Math.max(1, maxPage);
    }

    public void setOnShapeSelectedListener(WhiteboardView.OnShapeSelectedListener listener) {
        onShapeSelectedListener = listener;
        for (WhiteboardView view : pages.values()) view.setOnShapeSelectedListener(listener);
    }

    public View getView() {
        return root;
    }

    public int getItemCount() {
        return layers.size();
    }

    /** The current page's whiteboard view, null when there is no page. */
    public WhiteboardView getCurrentWhiteboardView() {
        return layers.isEmpty() ? null : pages.get(layers.get(current));
    }

    /** New page keys; the current position stays (within range) and a different page there is reported. */
    public void initData(List<String> list) {
        String shown = layers.isEmpty() ? null : layers.get(current);
        layers.clear();
        layers.addAll(list);
        for (String layer : new ArrayList<>(pages.keySet())) {
            if (!layers.contains(layer)) callback.destroyWhiteboardView(pages.remove(layer));
        }
        current = Math.max(0, Math.min(current, layers.size() - 1));
        show();
        if (!layers.isEmpty() && !layers.get(current).equals(shown) && shown != null) {
            callback.onPageChange(current, layers.get(current));
        }
    }

    public void goToPage(int position) {
        if (position < 0 || position >= layers.size() || position == current) return;
        current = position;
        show();
        callback.onPageChange(current, layers.get(current));
    }

    public void prePage() {
        goToPage(current - 1);
    }

    public void nextPage() {
        goToPage(current + 1);
    }

    private void show() {
        root.removeAllViews();
        if (layers.isEmpty()) return;
        String layer = layers.get(current);
        WhiteboardView view = pages.remove(layer);
        if (view == null) {
            view = new WhiteboardView(context);
            view.setOnShapeSelectedListener(onShapeSelectedListener);
            callback.instantiateWhiteboardView(view, layer, root.getWidth(), root.getHeight());
        }
        pages.put(layer, view);
        while (pages.size() > maxPage) {
            String oldest = pages.keySet().iterator().next();
            callback.destroyWhiteboardView(pages.remove(oldest));
        }
        root.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }
}
