package com.baijiayun.liveuibase.widgets.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.baijiayun.bjyutils.kt.UtilsKt;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.models.imodels.IUserModel;
import com.baijiayun.livebase.utils.ThemeDataUtil;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.launch.LPAwardConfig;
import com.baijiayun.liveuibase.base.RouterListener;

/**
 * A popup under an anchor listing the room's enabled awards; picking one gives it to the user set
 * with setUserModel and closes the popup.
 */
public class AwardPopupWindow extends PopupWindow {

    public interface OnAwardClickListener {
        void onAwardClick(IUserModel userModel, String awardKey);
    }

    private final Context context;
    private OnAwardClickListener listener;
    private IUserModel userModel;

    public AwardPopupWindow(Context context, OnAwardClickListener listener) {
        this(context, null, listener);
    }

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

    /** Lists the awards the room has enabled now and shows them under the anchor. */
    public void show(View anchor) {
        LinearLayout content = new LinearLayout(context);
        int padding = UtilsKt.getDp(6);
        content.setPadding(padding, padding, padding, padding);
        content.setBackground(ThemeDataUtil.getCommonWindowBg(context));
        LiveRoom liveRoom = context instanceof RouterListener ? ((RouterListener) context).getLiveRoom() : null;
        LPAwardConfig[] awards = liveRoom == null ? null : liveRoom.getAwardConfigs();
        if (awards != null) {
            for (LPAwardConfig award : awards) {
                if (award.isEnable != 1) continue;
                ImageView icon = new ImageView(context);
                icon.setImageDrawable(LPConstants.getAwardTypeDrawable(award.key, LPConstants.AwardTypeDrawable.Logo));
                icon.setOnClickListener(v -> {
                    if (listener != null) listener.onAwardClick(userModel, award.key);
                    dismiss();
                });
                content.addView(icon, new LinearLayout.LayoutParams(UtilsKt.getDp(32), UtilsKt.getDp(32)));
            }
        }
        if (content.getChildCount() == 0) return;
        setContentView(content);
        showAsDropDown(anchor, 0, 0, Gravity.START);
    }

    public void onDestroy() {
        dismiss();
        listener = null;
        userModel = null;
    }
}
