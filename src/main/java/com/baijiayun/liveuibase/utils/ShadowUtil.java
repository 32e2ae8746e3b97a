package com.baijiayun.liveuibase.utils;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baijiayun.bjyutils.kt.UtilsKt;

/**
 * Shadows around a view's bounds. The shadow is a view of its own, put behind the bound view in
 * the same parent whenever the bound view is attached, and kept on its bounds as the bound view
 * moves or changes size; its visibility can be set on its own (ShadowGroup.getShadowView).
 */
public final class ShadowUtil {

    private static final int DEFAULT_START_COLOR = Color.parseColor("#000F0F0F");
    private static final int DEFAULT_END_COLOR = Color.parseColor("#140F0F0F");

    private ShadowUtil() {
    }

    /** Shape settings of a shadow: the corner radius of the bound view. */
    public static class Config {
        float cornerRadius = UtilsKt.getDp(8);
    }

    public static Config Create() {
        return new Config();
    }

    /** A wrapper (contentView) holding a view (shadowContainer) and its shadow (shadowView). */
    public static class ShadowGroup {
        private final View contentView;
        private final View shadowContainer;
        private final View shadowView;

        ShadowGroup(View contentView, View shadowContainer, View shadowView) {
            this.contentView = contentView;
            this.shadowContainer = shadowContainer;
            this.shadowView = shadowView;
        }

        public View getContentView() {
            return contentView;
        }

        public View getShadowContainer() {
            return shadowContainer;
        }

        public View getShadowView() {
            return shadowView;
        }
    }

    /**
     * Wraps view, which must not have a parent yet, in a frame with room for its shadow. Give the
     * shadow with setViewBoundShadow(group.getShadowContainer()) and show group.getContentView().
     */
    public static ShadowGroup initShadowView(Context context, View view) {
        if (view == null || view.getParent() != null) return null;
        FrameLayout wrapper = new FrameLayout(context);
        int padding = UtilsKt.getDp(8);
        wrapper.setPadding(padding, padding, padding, padding);
        wrapper.setClipToPadding(false);
        wrapper.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new ShadowGroup(wrapper, view, null);
    }

    public static ShadowGroup setViewBoundShadow(View view) {
        return setViewBoundShadow(view, UtilsKt.getDp(8), DEFAULT_START_COLOR, DEFAULT_END_COLOR, Create());
    }

    /**
     * The shadow reaches shadowRadius beyond the view's bounds and fades from endColor at the
     * view's edge to startColor at its outer edge.
     */
    public static ShadowGroup setViewBoundShadow(View view, int shadowRadius, int startColor, int endColor, Config config) {
        ShadowView shadow = new ShadowView(view.getContext(), shadowRadius, startColor, endColor, config.cornerRadius);
        view.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> shadow.follow(v));
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.post(() -> shadow.attachBehind(v));
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                ViewGroup parent = (ViewGroup) shadow.getParent();
                if (parent != null) parent.post(() -> parent.removeView(shadow));
            }
        });
        if (view.getParent() != null) shadow.attachBehind(view);
        return new ShadowGroup(view, view, shadow);
    }

    private static class ShadowView extends View {
        private final int radius;
        private final int startColor;
        private final int endColor;
        private final float cornerRadius;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rect = new RectF();
        private final ArgbEvaluator evaluator = new ArgbEvaluator();

        ShadowView(Context context, int radius, int startColor, int endColor, float cornerRadius) {
            super(context);
            this.radius = Math.max(1, radius);
            this.startColor = startColor;
            this.endColor = endColor;
            this.cornerRadius = cornerRadius;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
        }

        void attachBehind(View bound) {
            if (!(bound.getParent() instanceof ViewGroup) || getParent() != null) return;
            ViewGroup parent = (ViewGroup) bound.getParent();
            parent.addView(this, parent.indexOfChild(bound), new ViewGroup.LayoutParams(bound.getWidth() + 2 * radius, bound.getHeight() + 2 * radius));
            follow(bound);
        }

        void follow(View bound) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp == null) return;
            int width = bound.getWidth() + 2 * radius;
            int height = bound.getHeight() + 2 * radius;
            if (lp.width != width || lp.height != height) {
                lp.width = width;
                lp.height = height;
                setLayoutParams(lp);
            }
            setX(bound.getX() - radius);
            setY(bound.getY() - radius);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // One ring per pixel, from the outer edge (startColor) in to the view's edge (endColor).
            for (int i = 0; i < radius; i++) {
                paint.setColor((Integer) evaluator.evaluate(i / (float) radius, startColor, endColor));
                rect.set(i + 0.5f, i + 0.5f, getWidth() - i - 0.5f, getHeight() - i - 0.5f);
                float corner = cornerRadius + radius - i;
                canvas.drawRoundRect(rect, corner, corner, paint);
            }
        }
    }
}
