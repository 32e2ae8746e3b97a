/*
 * A popup of one text on a rounded bubble in a theme colour, dismissed by a touch outside; the
 * hands-up reminder and the network panel are such popups.
 */
package com.baijiayun.groupclassui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baijiayun.bjyutils.drawable.DrawableBuilder;
import com.baijiayun.bjyutils.kt.UtilsKt;
import com.baijiayun.groupclassui.R;
import com.baijiayun.livebase.utils.ThemeDataUtil;

public class TextBubblePopupWindow extends PopupWindow {
    /**
     * Subclasses set and restyle the text through this field, which is the popup's content view.
     */
    protected final TextView textView;

    public TextBubblePopupWindow(Context context, int backgroundColorAttr) {
        super(new TextView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView = (TextView) getContentView();
        textView.setPadding(UtilsKt.getDp(10), UtilsKt.getDp(6), UtilsKt.getDp(10), UtilsKt.getDp(6));
        textView.setTextSize(12);
        textView.setTextColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_main_text_color));
        // The bubble's colour comes from the theme attribute the caller passes, so each kind of
        // popup picks its own.
        textView.setBackground(new DrawableBuilder()
                .solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, backgroundColorAttr))
                .cornerRadius(context.getResources().getDimensionPixelSize(R.dimen.bjy_base_common_bg_radius))
                .build());
        setOutsideTouchable(true);
        // A non-null background together with outside-touchable lets a touch outside dismiss the
        // popup; older Android releases do not dismiss a PopupWindow that has no background.
        setBackgroundDrawable(new ColorDrawable());
    }
}
