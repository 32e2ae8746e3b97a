/*
 * The bubble beside the user-list button telling an admin how many students raise their hands;
 * tapping it (the left menu sets the click) opens the hands-up list.
 */
package com.baijiayun.groupclassui.dialog;

import android.content.Context;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.widget.TextBubblePopupWindow;

public class HandsUpRemindPopupWindow extends TextBubblePopupWindow {

    private HandsUpRemindPopupWindow(Context context) {
        super(context, R.attr.base_theme_brand_container_color);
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
