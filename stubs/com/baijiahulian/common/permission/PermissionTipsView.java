/*
 * Stand-in for the BJY common library's PermissionTipsView: a banner telling the user why a
 * permission is asked for (a title and a line of text), shown by AppPermissions while the system
 * request is open.
 */
package com.baijiahulian.common.permission;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PermissionTipsView extends LinearLayout {

    public PermissionTipsView(Context context, CharSequence title, CharSequence content) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xE6333333);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        addView(line(context, title, 16));
        addView(line(context, content, 14));
    }

    private static TextView line(Context context, CharSequence text, int sizeSp) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(sizeSp);
        view.setTextColor(Color.WHITE);
        return view;
    }
}
