package com.baijiayun.liveuibase.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.baijiayun.bjyutils.kt.UtilsKt;
import com.baijiayun.bjyutils.query.QueryPlus;
import com.baijiayun.livebase.utils.ThemeDataUtil;
import com.baijiayun.liveuibase.R;
import com.baijiayun.liveuibase.utils.ToastUtil;

import io.reactivex.disposables.CompositeDisposable;

/**
 * A window of the room screen: a view built once by onCreateView when the window is made, which
 * the host puts into one of its containers (getView). Touches that reach the window's own
 * background go to onTouchEvent, which keeps them from the views underneath while allowTouch is
 * true; a single tap is reported to the OnSingleTapListener. onDestroy ends the window's
 * subscriptions.
 */
public abstract class BaseWindow {

    protected Context context;
    protected View view;
    /** Queries on the window's view; null once the window is destroyed. */
    protected QueryPlus $;
    protected boolean allowTouch = true;
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();
    /** The host activity when it offers one, else null. */
    protected RouterListener routerListener;
    /** True from the creation of the view until onDestroy. */
    protected boolean isWindowInit;
    private boolean needShowShadow;
    private OnSingleTapListener onSingleTapListener;
    private OnWindowRepositionListener onWindowRepositionListener;

    public BaseWindow(Context context) {
        this.context = context;
        if (context instanceof RouterListener) {
            routerListener = (RouterListener) context;
        }
        onBeforeCreateView(context);
        view = onCreateView(context);
        $ = QueryPlus.with(view);
        GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onSingleTapListener != null) onSingleTapListener.onSingleTap(e);
                return false;
            }
        });
        view.setOnTouchListener((v, event) -> {
            gestureDetector.onTouchEvent(event);
            return onTouchEvent(v, event);
        });
        applyShadow();
        isWindowInit = true;
    }

    /** Runs before onCreateView, for what a base class must set up before its subclass's view. */
    protected void onBeforeCreateView(Context context) {
    }

    protected abstract View onCreateView(Context context);

    /** Touches that reach the window's background; true consumes them. */
    protected boolean onTouchEvent(View v, MotionEvent event) {
        return allowTouch;
    }

    public View getView() {
        return view;
    }

    public ViewGroup getParentViewGroup() {
        return UtilsKt.getParentViewGroup(view);
    }

    public void setAllowTouch(boolean allowTouch) {
        this.allowTouch = allowTouch;
    }

    /** A raised window casts a shadow; may be called from onCreateView. */
    public void setNeedShowShadow(boolean needShowShadow) {
        this.needShowShadow = needShowShadow;
        applyShadow();
    }

    private void applyShadow() {
        if (view != null) view.setElevation(needShowShadow ? UtilsKt.getDp(6) : 0);
    }

    public void setOnSingleTapListener(OnSingleTapListener onSingleTapListener) {
        this.onSingleTapListener = onSingleTapListener;
    }

    public void setOnWindowRepositionListener(OnWindowRepositionListener onWindowRepositionListener) {
        this.onWindowRepositionListener = onWindowRepositionListener;
    }

    protected OnWindowRepositionListener getOnWindowRepositionListener() {
        return onWindowRepositionListener;
    }

    public String getString(int resId) {
        return context.getString(resId);
    }

    protected String getString(int resId, Object... formatArgs) {
        return context.getString(resId, formatArgs);
    }

    protected void showToastMessage(String message) {
        new ToastUtil(context).setText(message).show();
    }

    /** True when the room runs on a TV, driven by key events. */
    protected boolean isTvMode() {
        return routerListener != null && routerListener.isTvModel();
    }

    protected void requestFocus() {
        view.requestFocus();
    }

    /** The window's answer to the back key; nothing by default. */
    public void handleBackKey() {
    }

    /** A back key pressed on one of the window's views: the window handles it. */
    protected boolean handleChildBackKey() {
        handleBackKey();
        return true;
    }

    /**
     * Window background for key navigation: the given colour with the common corners, outlined in
     * the product colour while focused.
     */
    protected Drawable getCommonFocusableDrawable(int color) {
        float radius = context.getResources().getDimensionPixelSize(R.dimen.bjy_base_common_bg_radius);
        GradientDrawable focused = new GradientDrawable();
        focused.setColor(color);
        focused.setCornerRadius(radius);
        focused.setStroke(UtilsKt.getDp(2), ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color));
        GradientDrawable normal = new GradientDrawable();
        normal.setColor(color);
        normal.setCornerRadius(radius);
        normal.setStroke(UtilsKt.getDp(1), ContextCompat.getColor(context, R.color.base_bg_stroke));
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_focused}, focused);
        drawable.addState(new int[0], normal);
        return drawable;
    }

    public boolean isDestroy() {
        return !isWindowInit;
    }

    public void onDestroy() {
        isWindowInit = false;
        compositeDisposable.clear();
        onSingleTapListener = null;
        onWindowRepositionListener = null;
        $ = null;
    }

    public interface OnSingleTapListener {
        void onSingleTap(MotionEvent event);
    }

    /** Told when the user has moved the window to (x, y) or resized it to (width, height). */
    public interface OnWindowRepositionListener {
        void onWindowMove(int x, int y);

        void OnWindowScale(int width, int height);
    }
}
