/*
 * Gives inflated views the room's colours: a view whose text colour or background refers to a
 * theme attribute or colour that the room overrides (ThemeDataUtil's theme config, handed in by
 * updateTheme) is created here and takes the room's colour; other views inflate as usual.
 */
package com.baijiayun.liveuibase.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SkinInflateFactory implements LayoutInflater.Factory2 {
    /**
     * Tried in turn for a bare tag such as TextView.
     */
    private static final String[] PREFIXES = {"android.widget.", "android.view.", "android.webkit."};
    /**
     * While empty, every view falls through to normal inflation.
     */
    private Map<Integer, Integer> themeConfig = Collections.emptyMap();

    public void updateTheme(Map<Integer, Integer> themeConfig) {
        // A copy, so later changes to the caller's map take no effect until the next updateTheme.
        this.themeConfig = new HashMap<>(themeConfig);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return onCreateView(name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // Returning null tells LayoutInflater to create the view itself.
        if (themeConfig.isEmpty()) return null;
        Integer textColor = null, background = null;
        // If textColor or background appears twice, the last overridden value wins.
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            Integer color = colorOf(attrs.getAttributeValue(i));
            if (color == null) continue;
            if ("textColor".equals(attrs.getAttributeName(i))) textColor = color;
            else if ("background".equals(attrs.getAttributeName(i))) background = color;
        }
        if (textColor == null && background == null) return null;
        View view = create(name, context, attrs);
        if (view == null) return null;
        // textColor is applied only to TextView and subclasses such as Button; other views get
        // just the background.
        if (textColor != null && view instanceof TextView) ((TextView) view).setTextColor(textColor);
        if (background != null) view.setBackgroundColor(background);
        return view;
    }

    /** The room's colour for a "?attr" or "@color" reference it overrides, else null. */
    private Integer colorOf(String value) {
        if (value == null || value.length() < 2 || (value.charAt(0) != '?' && value.charAt(0) != '@')) return null;
        try {
            // Parses the id after the first character, e.g. "@123" looks up 123 (Integer.decode
            // also takes 0x form); a name such as "@color/x" fails to parse and gives null.
            return themeConfig.get(Integer.decode(value.substring(1)));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static View create(String name, Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // A dotted name is a full class name and gets no prefix.
        if (name.indexOf('.') >= 0) return tryCreate(inflater, name, null, attrs);
        for (String prefix : PREFIXES) {
            View view = tryCreate(inflater, name, prefix, attrs);
            if (view != null) return view;
        }
        return null;
    }

    private static View tryCreate(LayoutInflater inflater, String name, String prefix, AttributeSet attrs) {
        try {
            // A wrong prefix throws; null lets the next prefix be tried, and if none fits the
            // inflater creates the view normally.
            return inflater.createView(name, prefix, attrs);
        } catch (ClassNotFoundException | InflateException e) {
            return null;
        }
    }
}
