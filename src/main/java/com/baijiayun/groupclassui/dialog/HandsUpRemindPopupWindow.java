/*
 * The bubble beside the user-list button telling an admin how many students raise their hands;
 * tapping it (the left menu sets the click) opens the hands-up list.
 */
package com.baijiayun.groupclassui.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baijiayun.bjyutils.drawable.DrawableBuilder;
import com.baijiayun.bjyutils.kt.UtilsKt;
import com.baijiayun.groupclassui.R;
import com.baijiayun.livebase.utils.ThemeDataUtil;

public class HandsUpRemindPopupWindow extends PopupWindow {
    private final TextView textView;

    private HandsUpRemindPopupWindow(Context context) {
        super(new TextView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView = (TextView) getContentView();
        textView.setPadding(UtilsKt.getDp(10), UtilsKt.getDp(6), UtilsKt.getDp(10), UtilsKt.getDp(6));
        textView.setTextSize(12);
        textView.setTextColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_main_text_color));
        textView.setBackground(new DrawableBuilder()
                .solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_brand_container_color))
                .cornerRadius(context.getResources().getDimensionPixelSize(R.dimen.bjy_base_common_bg_radius))
                .build());
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable());
    }

    public HandsUpRemindPopupWindow setHandsUpCount(int countDown, String totalCount) {
        setRemindText(countDown, totalCount);
        return this;
    }

    public void setRemindText(int countDown, String totalCount) {
        textView.setText(textView.getContext().getString(R.string.bjysc_hands_up_remind, totalCount));
    }

    public HandsUpRemindPopupWindow getPopupWindow() {
        return this;
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public HandsUpRemindPopupWindow build() {
            return new HandsUpRemindPopupWindow(context);
        }
    }
}
