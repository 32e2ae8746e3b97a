/*
 * Shows a list of LPGroupItem groups as an expandable list. Each group row shows the group name,
 * member count, colour and award count, and each child row shows one user with media, drawing,
 * PPT, screen-share, chat, seat, kick-out and award controls. setDatas swaps in the data and
 * triggers a redraw. Each row bind then reads its group or user, asks OnlineUserPresenter for room
 * state (admin role, media, permissions, award counts) and wires click handlers that call back
 * into the presenter or the IUserContract listener. The availableAward field is written by
 * initAward and read by every row's award click handler. The protected isActiveGroup hook gates
 * the media icons and the enabling of controls, and here it always returns true.
 */
package com.baijiayun.groupclassui.user;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.baijiahulian.common.cropperv2.uikit.CircleColorView;
import com.baijiayun.bjyutils.kt.UtilsKt;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.util.InteractiveUtils;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.models.GroupItem;
import com.baijiayun.livebase.models.LPUserModel;
import com.baijiayun.livebase.models.imodels.IUserModel;
import com.baijiayun.livebase.utils.ThemeDataUtil;
import com.baijiayun.livecore.models.LPGroupItem;
import com.baijiayun.livecore.models.LPMediaModel;
import com.baijiayun.livecore.models.launch.LPAwardConfig;
import com.baijiayun.liveuibase.widgets.dialog.AwardPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class ActiveGroupExpandAdapter extends BaseExpandableListAdapter {
    private final OnlineUserPresenter presenter;
    private final IUserContract listener;
    /**
     * Starts empty, so every count is 0 before setDatas is called. setDatas keeps the caller's
     * list reference, so later changes the caller makes show up at the next refresh.
     */
    protected List<LPGroupItem> lpGroupItems;
    /**
     * Created on the first award click that needs a choice, then shared by all rows. setUserModel
     * re-targets it before each show.
     */
    private AwardPopupWindow awardPopupWindow;
    /**
     * Holds the single enabled award found by the latest initAward call, or null when none or
     * several are enabled. A null value makes the award click open the popup instead of requesting
     * an award directly.
     */
    private LPAwardConfig availableAward = null;

    public ActiveGroupExpandAdapter(OnlineUserPresenter presenter, IUserContract listener) {
        this.presenter = presenter;
        this.listener = listener;
        this.lpGroupItems = new ArrayList<>();
    }

    /**
     * The list must not be null, because getGroupCount and getGroup call methods on it without a
     * check.
     */
    public void setDatas(List<LPGroupItem> lpGroupItems) {
        this.lpGroupItems = lpGroupItems;
        notifyDataSetChanged();
    }


    @Override
    public boolean hasStableIds() {
        // Group ids come from LPGroupItem.id, and child ids come from the user's number parsed as
        // a long.
        return true;
    }

    @Override
    public int getGroupCount() {
        return lpGroupItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An out-of-range position gives a null group and so zero children. A group whose
        // userModelList is null also counts as empty.
        Object group = getGroup(groupPosition);
        if (group == null) return 0;
        LPGroupItem item = (LPGroupItem) group;
        return item.userModelList!=null?item.userModelList.size():0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Only the upper bound is checked. Positions past the end return null instead of throwing,
        // and every caller below treats null as nothing to show.
        if (groupPosition >= lpGroupItems.size()) {
            return null;
        }
        return lpGroupItems.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // A missing group yields a null child, which getChildId maps to id 0 and getChildView
        // leaves as the recycled row.
        Object group = getGroup(groupPosition);
        if (group == null) {
            return null;
        }

        LPGroupItem item = (LPGroupItem) group;
        if (!item.userModelList.isEmpty() && item.userModelList.size() > childPosition) {
            return item.userModelList.get(childPosition);
        }


        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        Object group = getGroup(groupPosition);

        // A missing group gets id 0, the same id as a placeholder group that getGroupView
        // collapses.
        if (group == null) {
            return 0;
        }

        return ((LPGroupItem) group).id;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        Object child = getChild(groupPosition, childPosition);
        if (child == null) {
            return 0;
        }
        LPUserModel model = (LPUserModel) child;
        try {
            // The user's number string becomes the id, so "10342" gives 10342. A non-numeric
            // number is caught here and falls back to 0, as does a missing child.
            return Long.parseLong(model.number);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable; all interaction goes through the per-icon click listeners set
        // in getChildView.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, final ViewGroup parent) {
        final GroupHolder holder;

        // Views are looked up once at inflation and cached in the tag. A recycled convertView
        // therefore has to come from this same layout for the cast below to work.
        if (convertView == null) {
            holder = new GroupHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bjy_group_layout_group_info, parent, false);
            holder.tvGroupName = convertView.findViewById(R.id.tv_group_name);
            holder.tvGroupAwardCount = convertView.findViewById(R.id.tv_group_award_count);
            holder.ivGroupAward = convertView.findViewById(R.id.iv_group_award);
            holder.tvGroupExpand = convertView.findViewById(R.id.tv_group_expand);
            holder.viewGroupColor = convertView.findViewById(R.id.view_group_color);
            holder.rlLayoutGroup = convertView.findViewById(R.id.rl_layout_group);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        Object groupObject = getGroup(groupPosition);
        if(groupObject != null) {
            LPGroupItem item = (LPGroupItem)groupObject;
            // A real group needs a non-zero id and a groupItemModel. Anything else, such as id 0,
            // is drawn as a hidden row one pixel high instead of being left out.
            if (item.id != 0 && item.groupItemModel != null) {

                holder.tvGroupExpand.setVisibility(View.VISIBLE);
                holder.rlLayoutGroup.setVisibility(View.VISIBLE);

                // Selected state drives the expand indicator's look from isExpanded.
                holder.tvGroupExpand.setSelected(isExpanded);

                // The award icon and count appear only for admins. The count is looked up per
                // group id on every bind.
                holder.ivGroupAward.setVisibility(presenter.isAdmin() ? View.VISIBLE : View.GONE);
                holder.tvGroupAwardCount.setVisibility(presenter.isAdmin() ? View.VISIBLE : View.GONE);
                holder.tvGroupAwardCount.setText(String.valueOf(presenter.getAwardGroupCount(item.id)));
                ((RelativeLayout.LayoutParams) holder.viewGroupColor.getLayoutParams()).leftMargin = 0;
                // Height is set again on every bind because the placeholder branch may have shrunk
                // this same recycled view to one pixel.
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.getContext().getResources().getDimensionPixelSize(R.dimen.bjysc_window_user_content_height));
                holder.rlLayoutGroup.setLayoutParams(layoutParams);

                GroupItem groupItem = item.groupItemModel;
                // The title is the name followed by the member count, e.g. "Group A(3)".
                // userModelList is used here without a null check, unlike in getChildrenCount.
                holder.tvGroupName.setText(groupItem.name + "(" + item.userModelList.size() + ")");
                holder.viewGroupColor.setColor(Color.parseColor(groupItem.color));
            } else {
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                holder.rlLayoutGroup.setLayoutParams(layoutParams);
                holder.rlLayoutGroup.setVisibility(View.GONE);
                holder.tvGroupExpand.setVisibility(View.GONE);
                holder.ivGroupAward.setVisibility(View.GONE);
                holder.tvGroupAwardCount.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
        final GroupChildHolder holder;
        if (convertView == null) {
            holder = new GroupChildHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bjysc_item_online_user, parent, false);
            holder.tvUserName = convertView.findViewById(R.id.tv_user_name);
            holder.tvUserLabel = convertView.findViewById(R.id.tv_user_label);
            holder.userContainer = convertView.findViewById(R.id.ll_user_container);
            holder.awardContainer = convertView.findViewById(R.id.ll_award_container);
            holder.tvAward = convertView.findViewById(R.id.tv_user_award);
            holder.ivAwardIcon = convertView.findViewById(R.id.bjysc_online_user_award_icon);
            holder.ivCamera = convertView.findViewById(R.id.iv_user_camera);
            holder.ivMic = convertView.findViewById(R.id.iv_user_mic);
            holder.ivPPTPaint = convertView.findViewById(R.id.iv_user_ppt_paint);
            holder.ivPPTAuth = convertView.findViewById(R.id.iv_user_ppt_auth);
            holder.ivChat = convertView.findViewById(R.id.iv_user_chat);
            holder.ivScreenShare = convertView.findViewById(R.id.iv_user_screen_share);
            holder.ivSpeakStauts = convertView.findViewById(R.id.iv_user_speak_status);
            holder.ivKickout = convertView.findViewById(R.id.iv_user_kickout);
            convertView.setTag(holder);
        } else {
            holder = (GroupChildHolder) convertView.getTag();
        }

        Object child = getChild(groupPosition,childPosition);
        // With no child, the recycled row is returned unchanged.
        if (child == null) return convertView;

        final LPUserModel model = (LPUserModel) child;

        // Award, kick-out and chat controls show only for students. INVISIBLE, unlike GONE, keeps
        // their space in the row.
        holder.awardContainer.setVisibility(model.getType() == LPConstants.LPUserType.Student ? View.VISIBLE : View.INVISIBLE);
        holder.ivKickout.setVisibility(model.getType() == LPConstants.LPUserType.Student ? View.VISIBLE : View.INVISIBLE);
        holder.ivChat.setVisibility(model.getType() == LPConstants.LPUserType.Student ? View.VISIBLE : View.INVISIBLE);
        // Drawing, PPT and screen-share controls also hide in study gallery mode, whatever the
        // user type.
        holder.ivPPTPaint.setVisibility((presenter.isStudyGalleryMode() || model.getType() != LPConstants.LPUserType.Student) ? View.INVISIBLE : View.VISIBLE);
        holder.ivPPTAuth.setVisibility((presenter.isStudyGalleryMode() || model.getType() != LPConstants.LPUserType.Student) ? View.INVISIBLE : View.VISIBLE);
        holder.ivScreenShare.setVisibility((presenter.isStudyGalleryMode() || model.getType() != LPConstants.LPUserType.Student) ? View.INVISIBLE : View.VISIBLE);

        // Teachers and assistants get a coloured custom label. Teachers show media controls only
        // when 1v1 teacher off-stage is enabled.
        if (model.getType() == LPConstants.LPUserType.Teacher) {
            //老师默认没有视音频按钮
            holder.userContainer.setVisibility(View.INVISIBLE);
            holder.tvUserLabel.setText(presenter.getTeacherCustomLabelText());
            holder.tvUserLabel.setBackground(ThemeDataUtil.getCustomLabelBg(parent.getContext(), ThemeDataUtil.getColorFromThemeConfigByAttrId(parent.getContext(), R.attr.base_theme_live_product_color)));
            holder.tvUserLabel.setVisibility(View.VISIBLE);
            //1v1模式
            if (presenter.enable1v1TeacherOffStage()) {
                holder.userContainer.setVisibility(View.VISIBLE);
            } else {
                holder.userContainer.setVisibility(View.INVISIBLE);
            }
        } else if (model.getType() == LPConstants.LPUserType.Assistant) {
            holder.userContainer.setVisibility(View.VISIBLE);
            holder.tvUserLabel.setText(presenter.getAssistantCustomLabelText());
            holder.tvUserLabel.setBackground(ThemeDataUtil.getCustomLabelBg(parent.getContext(), ThemeDataUtil.getColorFromThemConfigByColorId(parent.getContext(), R.color.bjy_base_assistant_custom_label_bg_color)));
            holder.tvUserLabel.setVisibility(View.VISIBLE);
        } else {
            holder.userContainer.setVisibility(View.VISIBLE);
            holder.tvUserLabel.setVisibility(View.GONE);
        }

        // This runs after the per-type branch, so non-admins never see media controls, whatever
        // the branch set.
        if (!presenter.isAdmin()) {
            holder.userContainer.setVisibility(View.GONE);
        }

        holder.ivMic.setVisibility(isActiveGroup() ? View.VISIBLE : View.GONE);
        holder.ivCamera.setVisibility(isActiveGroup() ? View.VISIBLE : View.GONE);
        holder.tvUserName.setText(UtilsKt.getEncodePhoneNumber(model.getName()));

        boolean audioOn, videoOn;
        // The current user's audio and video come from the presenter's own state. For other users
        // they come from their media model, and a missing model means both are off.
        LPMediaModel lpMediaModel = presenter.getMediaModel(model);
        if (isSelf(model)) {
            audioOn = presenter.isSelfAudioOn();
            videoOn = presenter.isSelfVideoOn();
        } else {
            audioOn = lpMediaModel != null && lpMediaModel.audioOn;
            videoOn = lpMediaModel != null && lpMediaModel.videoOn;
        }
        boolean singleTutorUser = presenter.isSingleTutorUser(model);
        // The seat toggle is disabled for PC_H5 clients and single-tutor users.
        holder.ivSpeakStauts.setEnabled(model.getEndType() != LPConstants.LPEndType.PC_H5 && !singleTutorUser);
        // Drawing, PPT and screen-share are disabled, and the award text is greyed, for PC_H5
        // clients or when the group is not active.
        if (!isActiveGroup() || model.getEndType() == LPConstants.LPEndType.PC_H5) {
            holder.ivPPTPaint.setEnabled(false);
            holder.ivPPTAuth.setEnabled(false);
            holder.ivScreenShare.setEnabled(false);
            holder.tvAward.setTextColor(ContextCompat.getColor(holder.tvAward.getContext(), R.color.base_icon_color));
        } else {
            holder.ivPPTPaint.setEnabled(true);
            holder.ivPPTAuth.setEnabled(true);
            holder.ivScreenShare.setEnabled(true);
            holder.ivMic.setEnabled(!presenter.isSelfStudyMode() && !singleTutorUser);
            holder.ivCamera.setEnabled(!singleTutorUser);
            holder.tvAward.setTextColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(holder.tvAward.getContext(), R.attr.base_theme_window_main_text_color));
        }
        // Selected means off or not granted. For example, videoOn false leaves the camera
        // selected. The click handlers below read these flags, so they must be set before any
        // click.
        holder.ivCamera.setSelected(!videoOn);
        holder.ivMic.setSelected(!audioOn);
        holder.ivPPTPaint.setSelected(!InteractiveUtils.hasDrawingAuth(presenter.getRouter().getLiveRoom(), model));
        holder.ivPPTAuth.setSelected(!presenter.hasPPTAuth(model));
        holder.ivScreenShare.setSelected(!presenter.hasScreenShare(model));
        holder.ivSpeakStauts.setSelected(!presenter.isOnVideoSeat(model));
        holder.ivChat.setSelected(model.isForbidChat);
        holder.tvAward.setText(String.valueOf(presenter.getAwardCount(model.number)));

        // Sets the award icon and the shared availableAward. Because it is a field, the handlers
        // see the result of the most recently bound row.
        initAward(parent.getContext(), model, holder);

        holder.awardContainer.setOnClickListener(v -> {
            if (availableAward != null) {
                presenter.requestAward(model, availableAward.key);
            } else {
                //多个可用奖杯时，弹出选择集合
                if (awardPopupWindow == null) {
                    // The popup calls presenter.requestAward with the chosen award key.
                    awardPopupWindow = new AwardPopupWindow(parent.getContext(), presenter::requestAward);
                }
                awardPopupWindow.setUserModel(model);
                awardPopupWindow.show(holder.ivAwardIcon);
            }
        });

        // The camera click passes the camera's selected flag (true when video is now off) and the
        // current audio state. For example, video off and audio on gives (true, true). The mic
        // click mirrors this.
        holder.ivCamera.setOnClickListener(view -> presenter.controlRemoteSpeak(model.userId, holder.ivCamera.isSelected(), !holder.ivMic.isSelected()));

        holder.ivMic.setOnClickListener(view -> presenter.controlRemoteSpeak(model.userId, !holder.ivCamera.isSelected(), holder.ivMic.isSelected()));

        // These pass the icon's selected flag, which is true when the user currently lacks that
        // right.
        holder.ivPPTAuth.setOnClickListener(view -> presenter.changePPTAuth(holder.ivPPTAuth.isSelected(), model.number));

        holder.ivPPTPaint.setOnClickListener(view -> presenter.changePPTPaint(holder.ivPPTPaint.isSelected(), model.number));


        holder.ivScreenShare.setOnClickListener(view -> presenter.changeScreenShare(holder.ivScreenShare.isSelected(), model));

        //聊天权限
        holder.ivChat.setOnClickListener(view -> {
            // The chat toggle follows model.isForbidChat and calls the listener to lift or set the
            // chat ban.
            if (model.isForbidChat) {  //已处被禁言, 恢复
                listener.unForbidChat(model);
            } else {
                listener.forbidChat(model);
            }
        });

        // Passes the opposite of the user's current seat state.
        holder.ivSpeakStauts.setOnClickListener(view -> listener.upOrDownSeatContainer(model, !presenter.isOnVideoSeat(model)));

        holder.ivKickout.setOnClickListener(view -> listener.kickUserOut(model));
        return convertView;
    }

    private void initAward(Context context, LPUserModel data, GroupChildHolder holder) {
        // A null config array returns before touching the icon or availableAward, leaving both as
        // they were.
        LPAwardConfig[] awards = presenter.getAwardConfigs();
        if (awards == null) return;
        int num = 0;
        LPAwardConfig award = null;
        // Counts configs with isEnable == 1 and keeps the last one. Flags 1,0,1 give num 2, and
        // flags 0,1,0 give num 1 with the second config.
        for (LPAwardConfig lpAwardConfig : awards) {
            if (lpAwardConfig.isEnable == 1) {
                num++;
                award = lpAwardConfig;
            }
        }

        // With no enabled config, award stays null and also lands here, so the click opens the
        // popup.
        if (num > 1 || award == null) {//多个可用奖杯时
            // The disabled look applies only outside the active group for PC_H5 clients. With
            // isActiveGroup returning true, this branch is only reachable if a subclass overrides
            // it.
            if (!isActiveGroup() && data.getEndType() == LPConstants.LPEndType.PC_H5) {
                holder.awardContainer.setEnabled(false);
                holder.ivAwardIcon.setImageResource(R.drawable.bjysc_ic_user_list_award_default_disable);
            } else {
                holder.ivAwardIcon.setImageResource(R.drawable.bjysc_ic_user_list_award_default);
            }
            availableAward = null;
        } else {//可用奖杯只有一个时
            if (!isActiveGroup() && data.getEndType() == LPConstants.LPEndType.PC_H5) {//H5在其它组时 给按钮添加disable效果
                holder.awardContainer.setEnabled(false);
                holder.ivAwardIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.bjysc_user_ic_award_disable));
            } else {
                holder.ivAwardIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.bjysc_user_ic_award));
            }
            availableAward = award;
        }
    }

    /**
     * Subclasses can override this to mark the list as a non-active group. That hides the mic and
     * camera and disables the other per-user controls.
     */
    protected boolean isActiveGroup() {
        return true;
    }

    private boolean isSelf(IUserModel model) {
        // Compares user ids with TextUtils.equals, which treats two null ids as equal.
        return TextUtils.equals(model.getUserId(), presenter.getCurrentUser().getUserId());
    }

    /**
     * Caches the group row's views in the convertView tag.
     */
    static class GroupHolder {
        TextView tvGroupName;
        TextView tvGroupAwardCount;
        View ivGroupAward;
        TextView tvGroupExpand;
        CircleColorView viewGroupColor;
        RelativeLayout rlLayoutGroup;
    }

    /**
     * Caches the user row's views in the convertView tag, so getChildView binds without repeated
     * findViewById calls.
     */
    static class GroupChildHolder {
        TextView tvUserName;
        TextView tvUserLabel;
        LinearLayout userContainer;
        LinearLayout awardContainer;
        ImageView ivCamera;
        ImageView ivMic;
        ImageView ivPPTPaint;
        ImageView ivPPTAuth;
        ImageView ivChat;
        ImageView ivScreenShare;
        ImageView ivSpeakStauts;
        ImageView ivKickout;
        TextView tvAward;
        ImageView ivAwardIcon;
    }
}
