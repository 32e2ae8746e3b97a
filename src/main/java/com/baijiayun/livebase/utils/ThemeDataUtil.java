package com.baijiayun.livebase.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.baijiayun.livebase.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the colours of the room's theme. The base colours are theme attributes
 * (base_theme_*, see livebase_attrs.xml) resolved in the context's theme; a room may bring its own
 * brand colour, which initThemeConfig puts into the theme config as an override of the product
 * colour until clearConfig.
 */
public final class ThemeDataUtil {

    /** Overrides keyed by attribute or colour resource id. */
    private static final Map<Integer, Integer> themeConfig = new HashMap<>();

    private ThemeDataUtil() {
    }

    /** Takes the room's custom colour ("#RRGGBB" or "#AARRGGBB"); an empty or unparsable one keeps the theme's colours. */
    public static void initThemeConfig(String customColor) {
        themeConfig.clear();
        if (customColor == null || customColor.isEmpty()) return;
        try {
            themeConfig.put(R.attr.base_theme_live_product_color, Color.parseColor(customColor.startsWith("#") ? customColor : "#" + customColor));
        } catch (IllegalArgumentException ignored) {
            // not a colour: the theme's own colours stay
        }
    }

    /** The colours that override the theme, keyed by attribute or colour resource id. */
    public static Map<Integer, Integer> getThemeConfig() {
        return Collections.unmodifiableMap(themeConfig);
    }

    public static void clearConfig() {
        themeConfig.clear();
    }

    /** The colour the context's theme gives the attribute; transparent when the theme has none. */
    public static int getColorByAttributeId(Context context, int attrId) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attrId, value, true)) return Color.TRANSPARENT;
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) return value.data;
        return value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : Color.TRANSPARENT;
    }

    /** The resource the attribute refers to in the context's theme, or 0. */
    public static int getResIdByAttributeId(Context context, int attrId) {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attrId, value, true) ? value.resourceId : 0;
    }

    public static int getColorFromThemeConfigByAttrId(Context context, int attrId) {
        Integer color = themeConfig.get(attrId);
        return color != null ? color : getColorByAttributeId(context, attrId);
    }

    /** The attribute's colour with its alpha set to the given fraction (0..1). */
    public static int getColorFromThemeConfigByAttrIdWithAlpha(Context context, int attrId, float alpha) {
        return ColorUtils.setAlphaComponent(getColorFromThemeConfigByAttrId(context, attrId), Math.round(Math.max(0f, Math.min(1f, alpha)) * 255));
    }

    public static int getColorFromThemConfigByColorId(Context context, int colorId) {
        Integer color = themeConfig.get(colorId);
        return color != null ? color : ContextCompat.getColor(context, colorId);
    }

    /** Window background: the theme's window colour, the common corner radius and a 1dp stroke. */
    public static Drawable getCommonWindowBg(Context context) {
        float r = context.getResources().getDimensionPixelSize(R.dimen.bjy_base_common_bg_radius);
        GradientDrawable drawable = rect(getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_bg_color), r, r, r, r);
        drawable.setStroke(dp(context, 1), ContextCompat.getColor(context, R.color.base_bg_stroke));
        return drawable;
    }

    /** Window background for a sheet at the bottom: only the top corners, with a bigger radius. */
    public static Drawable getBiggerHalfCornerWindowBg(Context context) {
        float r = dp(context, 12);
        return rect(getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_bg_color), r, r, 0, 0);
    }

    /** A role label (teacher, assistant) filled with the given colour. */
    public static Drawable getCustomLabelBg(Context context, int color) {
        float r = dp(context, 2);
        return rect(color, r, r, r, r);
    }

    /** The label of a teacher or assistant in user lists, in the product colour. */
    public static Drawable getUserTagBg(Context context) {
        return getCustomLabelBg(context, getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color));
    }

    /** A button filled with the product colour. */
    public static Drawable getDrawableProductButtonBg(Context context) {
        float r = context.getResources().getDimensionPixelSize(R.dimen.bjy_base_common_bg_radius);
        return rect(getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color), r, r, r, r);
    }

    private static GradientDrawable rect(int color, float topLeft, float topRight, float bottomRight, float bottomLeft) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft});
        return drawable;
    }

    private static int dp(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
