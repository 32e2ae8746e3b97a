/*
 * Shows a titled window that scrolls through a list of names and stops on the selected user.
 * initValues builds the list and the target index. startMission hides the operate button and
 * starts the scroll shortly after, and the adapter's auto-scroll callback ends the mission and
 * shows the button again. The button does not act locally but requests a new selection through the
 * router's OpenRandomSelectWindow subject. isOnMission keeps a second scroll from starting while
 * one is running.
 */
package com.baijiayun.groupclassui.window.toolbox.randomselect;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.baijiayun.bjyutils.drawable.DrawableBuilder;
import com.baijiayun.bjyutils.drawable.LayerDrawableBuilder;
import com.baijiayun.bjyutils.kt.UtilsKt;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.widget.AutoScrollAdapter;
import com.baijiayun.groupclassui.window.BaseTitledWindow;
import com.baijiayun.livebase.utils.ThemeDataUtil;
import com.baijiayun.livecore.models.LPRandomSelectValueModel;

import java.util.ArrayList;
import java.util.List;

public class RandomSelectWindow extends BaseTitledWindow {
    private AutoScrollAdapter autoScrollAdapter;
    private boolean isOnMission = false;
    private int targetIndex = -1;

    public RandomSelectWindow(Context context) {
        super(context);
        initUi(context);
    }

    private void initUi(Context context) {
        title(context.getResources().getString(R.string.bjysc_tool_box_random_select));
        allowTouch = true;
        autoScrollAdapter = AutoScrollAdapter.initListView((ListView) $.id(R.id.bjysc_random_select_names_container).view(), context);
        autoScrollAdapter.setMaxNum(3);
        autoScrollAdapter.setTextColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_assistant_text_color),
                ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_main_text_color));
        // Runs when the scroll ends. It is skipped once the window is destroyed, since its views
        // are then gone.
        autoScrollAdapter.setOnAutoScrollListener(() -> {
            if (isDestroy()) {
                return;
            }
            isOnMission = false;
            $.id(R.id.bjysc_random_select_operate_btn).visible();
        });
        $.id(R.id.bjysc_random_select_operate_btn).clicked(v -> {
            iRouter.getSubjectByKey(EventKey.OpenRandomSelectWindow).onNext(new LPRandomSelectValueModel());
        });
        setCanScale(false);
        showScaleIcon(false);
        showClose(false);
        showFull(false);
        showSync(false);
        hideContentMask();
        initDrawable();
    }

    /**
     * Copies names up to and including the first one equal to the selected name, then stops, and
     * that position becomes the target. For names [A,B,C] with B selected, the list is [A,B] and
     * the target is 1. With no match, or a null selected name, all names are copied and the
     * selected name is appended: D gives [A,B,C,D] with target 3.
     */
    public void initValues(LPRandomSelectValueModel randomSelectValueModel) {
        List<String> adapterList = new ArrayList<>();
        targetIndex = -1;
        for (int i = 0; i < randomSelectValueModel.nameList.length; i++) {
            adapterList.add(randomSelectValueModel.nameList[i]);
            if (randomSelectValueModel.selectUser.name != null && randomSelectValueModel.selectUser.name.equals(randomSelectValueModel.nameList[i])) {
                targetIndex = i;
                break;
            }
        }
        if (targetIndex == -1) {
            adapterList.add(randomSelectValueModel.selectUser.name);
            targetIndex = adapterList.size() - 1;
        }
        autoScrollAdapter.initValues(adapterList);
    }

    public void startMission() {
        // Repeat calls while a scroll is running are ignored until the adapter's listener clears
        // the flag.
        if (isOnMission) {
            return;
        }
        $.id(R.id.bjysc_random_select_operate_btn).invisible();
        isOnMission = true;
        // The scroll starts 100 ms after the button is hidden, toward the index computed in
        // initValues.
        view.postDelayed(() -> autoScrollAdapter.updateSelect(targetIndex), 100);
    }

    private void initDrawable() {
        // Two transparent layers with 8dp corners are stacked: an 8dp-wide ring in the window
        // background color, and on top of it a 1px stroke ring.
        $.id(R.id.bjysc_random_select_border_container).view().setBackground(new LayerDrawableBuilder()
                .add(new DrawableBuilder().solidColor(Color.TRANSPARENT)
                        .cornerRadius(UtilsKt.getDp(8))
                        .strokeColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_bg_color))
                        .strokeWidth(UtilsKt.getDp(8))
                        .build())
                .add(new DrawableBuilder().solidColor(Color.TRANSPARENT)
                        .cornerRadius(UtilsKt.getDp(8))
                        .strokeColor(ContextCompat.getColor(context, R.color.bjysc_bg_stroke))
                        .strokeWidth(1)
                        .build())
                .build()
        );
    }

    private void subscribe() {
    }

    @Override
    public boolean onRoomStatusChange(boolean connected) {
        // The window only acts when the base class reports a change. It calls subscribe on
        // reconnect and destroys itself on disconnect, and always returns true.
        if (super.onRoomStatusChange(connected)) {
            if (connected) {
                subscribe();
            } else {
                onDestroy();
            }
        }
        return true;
    }

    @Override
    protected void onCreateContentView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.bjysc_window_random_select, rlContentContainer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
