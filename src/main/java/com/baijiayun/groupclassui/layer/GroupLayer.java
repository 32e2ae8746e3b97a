/*
 * Builds a white panel with a close button and a group list in init, fills the list at once, then
 * refills it each time the online-user model pushes a new group list. Each refill drops every row
 * and writes one text row per group, so rows keep no state between updates. The subscription lives
 * in the base class's disposable, so it ends when the room goes inactive and is set up again when
 * it becomes active.
 */
package com.baijiayun.groupclassui.layer;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.livebase.models.LPUserModel;
import com.baijiayun.livecore.models.LPGroupItem;
import com.baijiayun.bjyutils.kt.UtilsKt;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The group management overlay the screen puts over the full-screen area (GroupManageLayout
 * true): each of the room's groups in its colour with the online users in it, kept up to date as
 * users come, go or change group. Its close button asks the screen to take it away again.
 */
public class GroupLayer extends BaseLayerOfProfessionalClass {
    /**
     * Created in init; it stays null until then, which is why onRoomActive checks it.
     */
    private LinearLayout groupList;

    public GroupLayer(Context context) {
        super(context);
    }

    @Override
    public void init() {
        // The half-black backdrop covers the whole layer, and making the layer clickable lets it
        // take touches so they do not reach the views beneath.
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.bjysc_half_black));
        setClickable(true);
        LinearLayout panel = new LinearLayout(getContext());
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        int padding = UtilsKt.getDp(12);
        panel.setPadding(padding, padding, padding, padding);
        ImageView close = new ImageView(getContext());
        close.setImageResource(R.drawable.groupclassui_ic_window_close);
        // The layer never removes itself: it only publishes false on GroupManageLayout, and
        // whoever listens to that event takes it away.
        close.setOnClickListener(v -> router.getSubjectByKey(EventKey.GroupManageLayout).onNext(false));
        panel.addView(close, new LinearLayout.LayoutParams(UtilsKt.getDp(24), UtilsKt.getDp(24)));
        groupList = new LinearLayout(getContext());
        groupList.setOrientation(LinearLayout.VERTICAL);
        panel.addView(groupList);
        // The panel is 320dp wide, as tall as its content, and centred in the layer.
        addView(panel, new LayoutParams(UtilsKt.getDp(320), LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Called directly because init runs before the base class registers for room status. If
        // the room is already active, that registration calls onRoomActive a second time.
        onRoomActive();
    }

    @Override
    protected void onRoomActive() {
        super.onRoomActive();
        if (router == null || groupList == null) return;
        // Clearing first keeps that second call from leaving two subscriptions on the same stream.
        compositeDisposable.clear();
        // Shows the current groups at once, without waiting for the stream's next push.
        showGroups(router.getLiveRoom().getOnlineUserVM().getGroupList());
        compositeDisposable.add(router.getLiveRoom().getOnlineUserVM().getObservableOfOnGroupItem()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(this::showGroups));
    }

    private void showGroups(List<LPGroupItem> groups) {
        groupList.removeAllViews();
        for (LPGroupItem group : groups) {
            List<String> names = new ArrayList<>();
            for (LPUserModel user : group.userModelList) names.add(user.getName());
            TextView row = new TextView(getContext());
            // A group without a group model is shown by its id.
            String name = group.groupItemModel != null ? group.groupItemModel.name : String.valueOf(group.id);
            // For example, a group named G holding users A and B gives the row "G (2): A, B"; an
            // empty group gives "G (0): ".
            row.setText(name + " (" + names.size() + "): " + TextUtils.join(", ", names));
            if (group.groupItemModel != null && !TextUtils.isEmpty(group.groupItemModel.color)) {
                // The colour is read by Color.parseColor, so it must be in a form that method
                // accepts, such as #RRGGBB. A missing or empty colour leaves the default text
                // colour.
                row.setTextColor(Color.parseColor(group.groupItemModel.color));
            }
            groupList.addView(row);
        }
    }
}
