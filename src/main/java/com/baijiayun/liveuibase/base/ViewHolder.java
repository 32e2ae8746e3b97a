/*
 * Caches one list row's child views by id: the constructor tags the row view with the holder, and
 * getView calls findViewById for an id only once, then serves it from the SparseArray.
 */
package com.baijiayun.liveuibase.base;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * The views of one row of a BaseAdapter list, found once and kept by id.
 */
public class ViewHolder {

    private final View convertView;
    private final SparseArray<View> views = new SparseArray<>();

    public ViewHolder(View convertView) {
        this.convertView = convertView;
        convertView.setTag(this);
    }

    public View getConvertView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            // An id not found caches null, so the lookup repeats next time.
            views.put(id, view);
        }
        return (T) view;
    }

    public ViewHolder setText(int id, CharSequence text) {
        TextView textView = getView(id);
        textView.setText(text);
        return this;
    }
}
