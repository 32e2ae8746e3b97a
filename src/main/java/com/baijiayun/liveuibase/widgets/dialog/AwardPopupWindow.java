/*
 * Each call to show builds a new list of award rows and replaces the popup's content with it.
 * Awards enabled or disabled in the room between two shows therefore appear correctly on the next
 * show. A row's click handler reads the userModel field only when it is tapped, so calling
 * setUserModel while the popup is open changes who receives the award. The popup then closes
 * itself.
 */
package com.baijiayun.liveuibase.widgets.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baijiayun.bjyutils.kt.UtilsKt;
import com.baijiayun.livebase.models.imodels.IUserModel;
import com.baijiayun.livebase.utils.ThemeDataUtil;
import com.baijiayun.livecore.models.launch.LPAwardConfig;
import com.baijiayun.liveuibase.base.RouterListener;

/**
 * A popup under an anchor listing the room's enabled awards by name; picking one gives it to the
 * user set with setUserModel and closes the popup. The awards are read from the host's room when
 * the popup is shown.
 */
public class AwardPopupWindow extends PopupWindow {

    /**
     * userModel is the one current at click time. It can be null if the one-argument constructor
     * was used and setUserModel was never called.
     */
    public interface OnAwardClickListener {
        void onAwardClick(IUserModel userModel, String awardKey);
    }

    private final Context context;
    private final OnAwardClickListener listener;
    private IUserModel userModel;

    public AwardPopupWindow(Context context, OnAwardClickListener listener) {
        this(context, null, listener);
    }

    /**
     * The transparent background drawable together with setOutsideTouchable lets a tap outside
     * close the popup. setFocusable lets the back key close it.
     */
    public AwardPopupWindow(Context context, IUserModel userModel, OnAwardClickListener listener) {
        super(context);
        this.context = context;
        this.userModel = userModel;
        this.listener = listener;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setUserModel(IUserModel userModel) {
        this.userModel = userModel;
    }

    public void show(View anchor) {
        LinearLayout content = new LinearLayout(context);
        int padding = UtilsKt.getDp(6);
        content.setPadding(padding, padding, padding, padding);
        content.setBackground(ThemeDataUtil.getCommonWindowBg(context));
        // Awards are read only when the context is a RouterListener. Any other context gives null,
        // and the popup shows only its padded background with no rows.
        LPAwardConfig[] awards = context instanceof RouterListener ? ((RouterListener) context).getLiveRoom().getAwardConfigs() : null;
        if (awards != null) {
            for (LPAwardConfig award : awards) {
                // Only isEnable equal to 1 shows an award; 0 or any other value hides it.
                if (award.isEnable != 1) continue;
                TextView item = new TextView(context);
                item.setText(award.name);
                item.setPadding(padding, padding, padding, padding);
                item.setOnClickListener(v -> {
                    // The popup is dismissed even when there is no listener.
                    if (listener != null) listener.onAwardClick(userModel, award.key);
                    dismiss();
                });
                content.addView(item);
            }
        }
        setContentView(content);
        showAsDropDown(anchor);
    }

    public void onDestroy() {
        dismiss();
    }
}
