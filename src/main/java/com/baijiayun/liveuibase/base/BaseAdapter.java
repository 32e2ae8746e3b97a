/*
 * getView builds or reuses a row and lets convert fill it. With no convertView it inflates
 * layoutId into a new ViewHolder; otherwise it takes the holder stored as the recycled row's tag,
 * so each row it hands back must carry its holder there. The adapter keeps its own copy of the
 * items, so later changes to the caller's list show only through setNewData, which treats null as
 * empty.
 */
package com.baijiayun.liveuibase.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView adapter over a list of items, each shown in one layout; subclasses fill a row in
 * convert. setNewData replaces the items and redraws.
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {

    protected final Context mContext;
    private final int layoutId;
    private final List<T> data = new ArrayList<>();

    public BaseAdapter(Context context, int layoutId, List<T> data) {
        this.mContext = context;
        this.layoutId = layoutId;
        if (data != null) this.data.addAll(data);
    }

    public abstract void convert(ViewHolder holder, T item, int position);

    public void setNewData(List<T> newData) {
        data.clear();
        if (newData != null) data.addAll(newData);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when the items before it change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = convertView == null
                ? new ViewHolder(LayoutInflater.from(mContext).inflate(layoutId, parent, false))
                : (ViewHolder) convertView.getTag();
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }
}
