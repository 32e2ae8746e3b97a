package com.baijiayun.liveuibase.widgets.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.baijiayun.bjyutils.kt.UtilsKt;
import com.baijiayun.livebase.utils.ThemeDataUtil;
import com.baijiayun.liveuibase.R;
import com.baijiayun.liveuibase.utils.ShadowUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A popup beside an anchor that lays out its items (ResSet: icon, optional text, click) in groups,
 * each group in lines of a fixed count (GroupViewData, key -1 for items without a group). With a
 * select mode a click also checks the item, one checked item per group. A subclass adds its items,
 * sets the sizes in initViewDataHashMap and calls createView, or hands createView a view of its
 * own. The popup is placed inside the limit view when one is given.
 */
public abstract class BaseAutoArrangePopupWindow extends PopupWindow {

    /** The drawing colours offered by setResSetsMergeColors. */
    private static final int[] COLORS = {
            Color.parseColor("#FFFF5B5B"), Color.parseColor("#FFFF9C1A"), Color.parseColor("#FFFFD335"),
            Color.parseColor("#FF1DB96B"), Color.parseColor("#FF1795FF"), Color.parseColor("#FF8E5BFF"),
            Color.parseColor("#FF000000"), Color.parseColor("#FFFFFFFF")};

    protected Context context;
    protected HashMap<Integer, GroupViewData> viewDataHashMap = new HashMap<>();
    private final List<ResSet> resSets = new ArrayList<>();
    private final List<ImageView> iconViews = new ArrayList<>();
    /** Alignment along the anchor: 0 centred, 1 at its start (left or top), 2 at its end. */
    private int directionMode;
    /** 0: items are plain buttons; otherwise a click checks the item. */
    private int selectMode;
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private int lineTopMargin;
    private boolean showShadow;
    private int offsetX, offsetY;
    private WeakReference<View> limitView;

    public BaseAutoArrangePopupWindow(Context context) {
        super(context);
        this.context = context;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    /** Puts the GroupViewData of each group into viewDataHashMap. */
    protected abstract void initViewDataHashMap();

    public void setResSets(ResSet[] sets) {
        resSets.clear();
        resSets.addAll(Arrays.asList(sets));
    }

    /** The given items followed by one item per drawing colour, in group colorGroupId. */
    public void setResSetsMergeColors(List<ResSet> sets, int colorGroupId, OnColorClickListener listener) {
        resSets.clear();
        resSets.addAll(sets);
        int size = UtilsKt.getDp(20);
        for (int color : COLORS) {
            GradientDrawable normal = new GradientDrawable();
            normal.setShape(GradientDrawable.OVAL);
            normal.setColor(color);
            normal.setSize(size, size);
            normal.setStroke(1, ContextCompat.getColor(context, R.color.base_bg_stroke));
            GradientDrawable selected = new GradientDrawable();
            selected.setShape(GradientDrawable.OVAL);
            selected.setColor(color);
            selected.setSize(size, size);
            selected.setStroke(UtilsKt.getDp(2), ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color));
            resSets.add(new ResSet(normal, selected, colorGroupId, null, v -> listener.onColorClick(color)));
        }
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    public int getDirectionMode() {
        return directionMode;
    }

    public void setDirectionMode(int directionMode) {
        this.directionMode = directionMode;
    }

    /** Padding around the items, in dp. */
    public void setContentPadding(int left, int top, int right, int bottom) {
        paddingLeft = UtilsKt.getDp(left);
        paddingTop = UtilsKt.getDp(top);
        paddingRight = UtilsKt.getDp(right);
        paddingBottom = UtilsKt.getDp(bottom);
    }

    /** Space above each line of items, in pixels. */
    public void setLineTopMargin(int lineTopMargin) {
        this.lineTopMargin = lineTopMargin;
    }

    public void setShowShadow(boolean showShadow) {
        this.showShadow = showShadow;
    }

    /** Shifts the popup from its place beside the anchor, in dp. */
    public void initCustomOffset(int x, int y) {
        offsetX = UtilsKt.getDp(x);
        offsetY = UtilsKt.getDp(y);
    }

    /** The popup is kept inside this view's bounds on screen. */
    public void initLimitView(WeakReference<View> limitView) {
        this.limitView = limitView;
    }

    protected Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    /** The drawable, in the product colour when tinted. */
    protected Drawable getDrawable(int resId, boolean tinted) {
        Drawable drawable = getDrawable(resId);
        if (tinted && drawable != null) {
            drawable = drawable.mutate();
            drawable.setTint(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color));
        }
        return drawable;
    }

    /** Lays the items out by group and shows them as the popup's content. */
    public void createView() {
        initViewDataHashMap();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        root.setBackground(ThemeDataUtil.getCommonWindowBg(context));
        iconViews.clear();
        Set<Integer> groups = new LinkedHashSet<>();
        for (ResSet resSet : resSets) groups.add(resSet.groupId);
        for (int groupId : groups) {
            GroupViewData data = viewDataHashMap.get(groupId);
            if (data == null) data = viewDataHashMap.get(-1);
            if (data == null) data = new GroupViewData(context, 180, 60, 32, 60, 3);
            LinearLayout line = null;
            int inLine = 0;
            for (int i = 0; i < resSets.size(); i++) {
                ResSet resSet = resSets.get(i);
                if (resSet.groupId != groupId || !resSet.isEnable) continue;
                if (line == null || inLine == data.countPerLine) {
                    line = new LinearLayout(context);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Math.max(data.lineWidth, data.countPerLine * data.itemWidth), data.itemHeight);
                    lp.topMargin = lineTopMargin;
                    root.addView(line, lp);
                    inLine = 0;
                }
                line.addView(createItem(i, data), new LinearLayout.LayoutParams(0, data.itemHeight, 1));
                inLine++;
            }
            // The last line keeps its cells the width of a full line's.
            for (int rest = inLine; line != null && rest < data.countPerLine; rest++) {
                line.addView(new View(context), new LinearLayout.LayoutParams(0, data.itemHeight, 1));
            }
        }
        createView(root, showShadow);
    }

    /** Shows view as the popup's content, with a shadow when asked; the view is measured here. */
    public void createView(View view, boolean withShadow) {
        View content = view;
        if (withShadow) {
            ShadowUtil.ShadowGroup group = ShadowUtil.initShadowView(context, view);
            if (group != null) {
                ShadowUtil.setViewBoundShadow(group.getShadowContainer());
                content = group.getContentView();
            }
        }
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        setContentView(content);
    }

    private View createItem(int index, GroupViewData data) {
        ResSet resSet = resSets.get(index);
        FrameLayout cell = new FrameLayout(context);
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        item.addView(icon, new LinearLayout.LayoutParams(data.iconSize, data.iconSize));
        if (resSet.text != null) {
            TextView text = new TextView(context);
            text.setText(resSet.text);
            text.setTextSize(12);
            text.setGravity(Gravity.CENTER);
            text.setMaxLines(1);
            text.setTextColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_main_text_color));
            item.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        cell.addView(item, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (resSet.isShowDot && resSet.dotDrawable != null) {
            ImageView dot = new ImageView(context);
            dot.setImageDrawable(resSet.dotDrawable);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(UtilsKt.getDp(6), UtilsKt.getDp(6), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            lp.leftMargin = data.iconSize / 2;
            cell.addView(dot, lp);
        }
        while (iconViews.size() <= index) iconViews.add(null);
        iconViews.set(index, icon);
        showChecked(index);
        cell.setOnClickListener(v -> {
            if (selectMode != 0) updateCheckedIndex(index);
            if (resSet.listener != null) resSet.listener.onClick(v);
        });
        return cell;
    }

    /** Checks the item at index (in the order the items were added) and unchecks its group. */
    public void updateCheckedIndex(int index) {
        if (index < 0 || index >= resSets.size()) return;
        int groupId = resSets.get(index).groupId;
        for (int i = 0; i < resSets.size(); i++) {
            if (resSets.get(i).groupId == groupId) {
                resSets.get(i).isChecked = i == index;
                showChecked(i);
            }
        }
    }

    private void showChecked(int index) {
        ImageView icon = index < iconViews.size() ? iconViews.get(index) : null;
        if (icon == null) return;
        ResSet resSet = resSets.get(index);
        icon.setImageDrawable(resSet.isChecked && resSet.selectDrawable != null ? resSet.selectDrawable : resSet.normalDrawable);
    }

    /** Shows the popup above the anchor. */
    public void show(View anchor) {
        showWithViewOfDirection(anchor, -1);
    }

    /**
     * Shows the popup next to the anchor: direction -1 above it, 1 below, -2 to its left, 2 to its
     * right, aligned by the direction mode, moved by the custom offset and kept inside the limit
     * view.
     */
    public void showWithViewOfDirection(View anchor, int direction) {
        View content = getContentView();
        if (content == null || anchor == null) return;
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int w = content.getMeasuredWidth(), h = content.getMeasuredHeight();
        int[] loc = new int[2];
        anchor.getLocationOnScreen(loc);
        int aw = anchor.getWidth(), ah = anchor.getHeight();
        int x, y;
        if (Math.abs(direction) == 2) {
            x = direction < 0 ? loc[0] - w : loc[0] + aw;
            y = align(loc[1], ah, h);
        } else {
            y = direction < 0 ? loc[1] - h : loc[1] + ah;
            x = align(loc[0], aw, w);
        }
        x += offsetX;
        y += offsetY;
        View limit = limitView == null ? null : limitView.get();
        Rect bounds = new Rect();
        if (limit != null && limit.getGlobalVisibleRect(bounds)) {
            x = Math.max(bounds.left, Math.min(x, bounds.right - w));
            y = Math.max(bounds.top, Math.min(y, bounds.bottom - h));
        }
        showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    private int align(int anchorStart, int anchorSize, int size) {
        if (directionMode == 1) return anchorStart;
        if (directionMode == 2) return anchorStart + anchorSize - size;
        return anchorStart + (anchorSize - size) / 2;
    }

    public interface OnColorClickListener {
        void onColorClick(int color);
    }

    /** One item: its icons (normal, checked), group, text, click, and whether it is shown. */
    public static class ResSet {
        final Drawable normalDrawable;
        final Drawable selectDrawable;
        final int groupId;
        final String text;
        final View.OnClickListener listener;
        Drawable dotDrawable;
        boolean isChecked;
        public boolean isEnable = true;
        /** Shows the dot drawable over the item, e.g. while a roll call runs. */
        public boolean isShowDot;

        public ResSet(Drawable normalDrawable, String text, View.OnClickListener listener) {
            this(normalDrawable, null, -1, text, listener);
        }

        public ResSet(Drawable normalDrawable, String text, Drawable dotDrawable, View.OnClickListener listener) {
            this(normalDrawable, null, -1, text, listener);
            this.dotDrawable = dotDrawable;
        }

        public ResSet(Drawable normalDrawable, Drawable selectDrawable, int groupId, String text, View.OnClickListener listener) {
            this.normalDrawable = normalDrawable;
            this.selectDrawable = selectDrawable;
            this.groupId = groupId;
            this.text = text;
            this.listener = listener;
        }
    }

    /** Sizes of a group, given in dp: line width, item width, icon size, item height, items per line. */
    public static class GroupViewData {
        final int lineWidth, itemWidth, iconSize, itemHeight, countPerLine;

        public GroupViewData(Context context, int lineWidth, int itemWidth, int iconSize, int itemHeight, int countPerLine) {
            float density = context.getResources().getDisplayMetrics().density;
            this.lineWidth = Math.round(lineWidth * density);
            this.itemWidth = Math.round(itemWidth * density);
            this.iconSize = Math.round(iconSize * density);
            this.itemHeight = Math.round(itemHeight * density);
            this.countPerLine = Math.max(1, countPerLine);
        }
    }

    // gc-toolbar
    /** Checks the item at index (in add order) and does what a click on it does. */
    public void checkedIndex(int index) {
        if (index < 0 || index >= resSets.size()) return;
        updateCheckedIndex(index);
        ResSet resSet = resSets.get(index);
        if (resSet.listener != null) resSet.listener.onClick(index < iconViews.size() ? iconViews.get(index) : null);
    }

    /** Colour items are checked and picked like any other item; index counts from the first item. */
    public void checkedColorIndex(int index) {
        checkedIndex(index);
    }
}
