/*
 * Stand-in for the BJY utility library's QueryPlus: a small view query in the style of AQuery.
 * with(root) wraps a view; id(...) finds a child under that root and returns a query on it, whose
 * setters act on the found view (and do nothing when no view was found).
 */
package com.baijiayun.bjyutils.query;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baijiayun.bjyutils.reactivex.RxUtils;

import io.reactivex.Observable;

public class QueryPlus {
    private final View root;
    private final View view;

    private QueryPlus(View root, View view) {
        this.root = root;
        this.view = view;
    }

    public static QueryPlus with(View root) {
        return new QueryPlus(root, root);
    }

    public QueryPlus id(int id) {
        return new QueryPlus(root, root == null ? null : root.findViewById(id));
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T view() {
        return (T) view;
    }

    public View contentView() {
        return root;
    }

    public Observable<View> clicks() {
        return RxUtils.clicks(view);
    }

    public QueryPlus clicked(View.OnClickListener listener) {
        if (view != null) view.setOnClickListener(listener);
        return this;
    }

    public QueryPlus text(CharSequence text) {
        if (view instanceof TextView) ((TextView) view).setText(text);
        return this;
    }

    public QueryPlus text(int resId) {
        if (view instanceof TextView) ((TextView) view).setText(resId);
        return this;
    }

    /** Text colour from a colour resource. */
    public QueryPlus textColor(int colorRes) {
        return view == null ? this : setTextColor(view.getContext().getColor(colorRes));
    }

    public QueryPlus setTextColor(int color) {
        if (view instanceof TextView) ((TextView) view).setTextColor(color);
        return this;
    }

    public QueryPlus image(int resId) {
        if (view instanceof ImageView) ((ImageView) view).setImageResource(resId);
        return this;
    }

    public QueryPlus setBitmap(Bitmap bitmap) {
        if (view instanceof ImageView) ((ImageView) view).setImageBitmap(bitmap);
        return this;
    }

    public QueryPlus background(Drawable drawable) {
        if (view != null) view.setBackground(drawable);
        return this;
    }

    public QueryPlus enable(boolean enabled) {
        if (view != null) view.setEnabled(enabled);
        return this;
    }

    public QueryPlus setSelected(boolean selected) {
        if (view != null) view.setSelected(selected);
        return this;
    }

    public QueryPlus visibility(int visibility) {
        if (view != null) view.setVisibility(visibility);
        return this;
    }

    public QueryPlus visible() {
        return visibility(View.VISIBLE);
    }

    public QueryPlus invisible() {
        return visibility(View.INVISIBLE);
    }

    public QueryPlus gone() {
        return visibility(View.GONE);
    }

    // live room (pad)
    /** The library caches the views found by id; this stand-in finds them anew each time, so there is nothing to drop. */
    public void clearRefCache() {
    }
}
