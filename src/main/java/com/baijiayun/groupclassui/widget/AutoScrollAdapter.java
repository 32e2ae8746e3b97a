/*
 * Backs a disabled, divider-less ListView whose rows are computed from the index current and are
 * not stored per row. Each scroll step advances current by one name and is posted as a delayed
 * call on a main-thread handler. initValues and every new updateSelect cancel the pending steps,
 * so only the latest request runs. The listener is told only when a scroll finishes.
 */
package com.baijiayun.groupclassui.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows maxNum rows of a name list around the current name, which sits in the middle row in the
 * selected colour. updateSelect scrolls the names round (two rounds, then on to the target),
 * slowing down, stops with the target in the middle and tells the OnAutoScrollListener.
 */
public class AutoScrollAdapter extends BaseAdapter {
    private static final int ROUNDS = 2;
    private final Context context;
    private final ListView listView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String> values = new ArrayList<>();
    private int maxNum = 3;
    private int current;
    private int normalColor = Color.GRAY, selectColor = Color.BLACK;
    private OnAutoScrollListener onAutoScrollListener;

    public interface OnAutoScrollListener {
        void onAutoScrollEnd();
    }

    private AutoScrollAdapter(ListView listView, Context context) {
        this.listView = listView;
        this.context = context;
    }

    public static AutoScrollAdapter initListView(ListView listView, Context context) {
        AutoScrollAdapter adapter = new AutoScrollAdapter(listView, context);
        listView.setAdapter(adapter);
        // The list is disabled so the user cannot scroll it or tap its rows; only the adapter
        // moves the names.
        listView.setEnabled(false);
        listView.setDivider(null);
        return adapter;
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
        notifyDataSetChanged();
    }

    public void setTextColor(int normalColor, int selectColor) {
        this.normalColor = normalColor;
        this.selectColor = selectColor;
        notifyDataSetChanged();
    }

    public void setOnAutoScrollListener(OnAutoScrollListener onAutoScrollListener) {
        this.onAutoScrollListener = onAutoScrollListener;
    }

    public void initValues(List<String> values) {
        // Cancels a scroll in progress, whose remaining steps would otherwise walk the new list.
        handler.removeCallbacksAndMessages(null);
        this.values.clear();
        this.values.addAll(values);
        current = 0;
        notifyDataSetChanged();
    }

    /** Scrolls to the name at index; steps get longer toward the end. */
    public void updateSelect(int index) {
        handler.removeCallbacksAndMessages(null);
        if (values.isEmpty() || index < 0 || index >= values.size()) return;
        // The step count covers ROUNDS full rounds plus the forward distance to index. With 5
        // names, current 3 and index 1: 2*5 + (1-3+5)%5 = 13 steps, and 3 + 13 wraps to 1.
        int steps = ROUNDS * values.size() + (index - current + values.size()) % values.size();
        step(steps, steps);
    }

    private void step(int left, int total) {
        // left reaches 0 after exactly the planned steps, so the listener is told once, after the
        // last name has been shown.
        if (left == 0) {
            if (onAutoScrollListener != null) onAutoScrollListener.onAutoScrollEnd();
            return;
        }
        current = (current + 1) % values.size();
        notifyDataSetChanged();
        // The delay grows from 40 ms toward 340 ms in long integer steps. With total 13, the first
        // step waits 40 ms and the last waits 40 + 3600/13 = 316 ms.
        handler.postDelayed(() -> step(left - 1, total), 40 + 300L * (total - left) / total);
    }

    @Override
    public int getCount() {
        // There are always maxNum rows, even with fewer names; getItem then wraps round and
        // repeats names.
        return values.isEmpty() ? 0 : maxNum;
    }

    /** The name in row position: the middle row holds the current name. */
    @Override
    public String getItem(int position) {
        int size = values.size();
        // The outer modulo keeps the index non-negative. With 5 names, maxNum 3 and current 0, row
        // 0 gives ((0-1)%5+5)%5 = 4, the last name.
        return values.get(((current + position - maxNum / 2) % size + size) % size);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // Once the list is laid out, each row takes an equal share of its height; before that,
        // rows wrap their text.
        int height = listView.getHeight() > 0 ? listView.getHeight() / maxNum : AbsListView.LayoutParams.WRAP_CONTENT;
        textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        textView.setGravity(Gravity.CENTER);
        // For an odd maxNum this is the middle row; for an even one it is the lower of the two
        // middle rows.
        boolean selected = position == maxNum / 2;
        textView.setTextSize(selected ? 18 : 14);
        textView.setTextColor(selected ? selectColor : normalColor);
        textView.setText(getItem(position));
        return textView;
    }
}
