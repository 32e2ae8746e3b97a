/*
 * A row of options of which one is checked (ids 0, 1, ... in the order given). Tapping an option
 * checks it and tells the listener its id; setCheckedId can check one without telling.
 */
package com.baijiayun.liveuibase.widgets.switchCompat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MultiSwitchCompat extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(View buttonView, int curID);
    }

    private OnCheckedChangeListener listener;
    private int checkedId = -1;

    public MultiSwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Replaces the options with these labels. */
    public void setOptions(CharSequence... labels) {
        removeAllViews();
        for (int i = 0; i < labels.length; i++) {
            TextView option = new TextView(getContext());
            option.setText(labels[i]);
            option.setGravity(Gravity.CENTER);
            option.setPadding(16, 8, 16, 8);
            int id = i;
            option.setOnClickListener(v -> {
                setCheckedId(id, false);
                if (listener != null) listener.onCheckedChanged(this, id);
            });
            addView(option, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        setCheckedId(checkedId, false);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public int getCheckedId() {
        return checkedId;
    }

    /** Checks the option with this id; notify tells the listener as a tap would. */
    public void setCheckedId(int id, boolean notify) {
        checkedId = id;
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setSelected(i == id);
        if (notify && listener != null) listener.onCheckedChanged(this, id);
    }
}
