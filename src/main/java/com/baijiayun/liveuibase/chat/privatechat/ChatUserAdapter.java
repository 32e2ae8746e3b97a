/*
 * Renders the private-chat user list in a RecyclerView, reading every row from the presenter. A
 * null user at a position becomes a loading row with a spinner, and any other user becomes a row
 * with a name, an avatar and role tags. The adapter keeps no list of its own: the item count and
 * each user are fetched from the presenter on every call, so the presenter must keep the count and
 * the entries in step. The row of the current private-chat peer is tinted. Clicks go to the
 * registered listener along with the position, the user and the row view.
 */
package com.baijiayun.liveuibase.chat.privatechat;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.bjyutils.kt.UtilsKt;
import com.baijiayun.glide.Glide;
import com.baijiayun.glide.load.resource.bitmap.CircleCrop;
import com.baijiayun.glide.request.RequestOptions;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.models.LPUserModel;
import com.baijiayun.livebase.models.imodels.IUserModel;
import com.baijiayun.livebase.utils.ThemeDataUtil;
import com.baijiayun.livebase.widgets.view.RoundImageView;
import com.baijiayun.liveuibase.R;
import com.baijiayun.liveuibase.utils.ColorUtil;
import com.baijiayun.liveuibase.utils.DatabindingUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class ChatUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ChatUsersContract.Presenter presenter;
    private static final int VIEW_TYPE_USER = 0;
    private static final int VIEW_TYPE_LOADING = 1;
    private Context context;

    /**
     * Optional; while it is null, taps on a row neither tint it nor report anything.
     */
    private ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(int position, IUserModel userModel, View itemView);
    }

    public ChatUserAdapter(Context context, ChatUsersContract.Presenter presenter) {
        this.context = context;
        this.presenter = presenter;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry from the presenter marks a placeholder row, so any position may switch
        // between loading and user type as the presenter's data changes.
        return presenter.getUser(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_USER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_USER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bjy_item_chat_user, parent, false);
            return new ChatUserViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bjy_item_chat_user_loadmore, parent, false);
            return new LoadingViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ChatUserViewHolder) {
            IUserModel userModel = presenter.getUser(position);
            String teacherTag = presenter.getTeacherLabel();
            String assistantTag = presenter.getAssistantLabel();
            ChatUserViewHolder chatUserViewHolder = (ChatUserViewHolder) holder;
            // Users are matched by user id, not by object identity. Both branches set a colour
            // because holders are recycled, and a reused row would otherwise keep the previous
            // row's highlight.
            if (presenter.getPrivateChatUser() != null && userModel.getUserId().equals(presenter.getPrivateChatUser().getUserId())) {
                chatUserViewHolder.privateChatUser.setBackgroundColor(context.getResources().getColor(R.color.base_main_color_layer_20));
            } else {
                chatUserViewHolder.privateChatUser.setBackgroundColor(context.getResources().getColor(R.color.base_transparent));
            }
            if (userModel.getType() == LPConstants.LPUserType.Teacher) {
                chatUserViewHolder.teacherTag.setVisibility(View.VISIBLE);
                // Each visibility change is also reported to the VdsAgent hook, in step with the
                // real setVisibility call.
                VdsAgent.onSetViewVisibility(chatUserViewHolder.teacherTag, View.VISIBLE);
                // A null or empty custom label falls back to the built-in teacher string; the
                // assistant tag below follows the same rule.
                chatUserViewHolder.teacherTag.setText(TextUtils.isEmpty(teacherTag) ? context.getString(R.string.live_teacher) : teacherTag);
            } else {
                chatUserViewHolder.teacherTag.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(chatUserViewHolder.teacherTag, View.GONE);
            }
            if (userModel.getType() == LPConstants.LPUserType.Assistant) {
                chatUserViewHolder.assistantTag.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(chatUserViewHolder.assistantTag, View.VISIBLE);
                chatUserViewHolder.assistantTag.setText(TextUtils.isEmpty(assistantTag) ? context.getString(R.string.live_assistant) : assistantTag);
            } else {
                chatUserViewHolder.assistantTag.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(chatUserViewHolder.assistantTag, View.GONE);
            }
            // "@" is the pseudo user that addresses everyone
            if ("@".equals(userModel.getUserId())) {
                chatUserViewHolder.name.setText(context.getString(R.string.bjy_base_at_all));
                Glide.with(context).load(R.drawable.bjy_base_ic_at_all)
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .into(chatUserViewHolder.avatar);
                // Binding rewrites the shared model in place, setting its number to "all" and its
                // name to the at-all string. The listener and anything else holding this instance
                // see these values, but only when the model is an LPUserModel.
                if (userModel instanceof LPUserModel) {
                    ((LPUserModel) userModel).number = "all";
                    ((LPUserModel) userModel).name = context.getString(R.string.bjy_base_at_all);
                }
            } else {
                chatUserViewHolder.name.setText(UtilsKt.getEncodePhoneNumber(userModel.getName()));
                String avatar = userModel.getAvatar().startsWith("//") ?
                        "https:" + userModel.getAvatar() : userModel.getAvatar();
                DatabindingUtils.loadImg(chatUserViewHolder.avatar, avatar);
                // The circle behind the avatar is coloured from the user's number, which ColorUtil
                // turns into HSV values, so the same number always gets the same colour.
                chatUserViewHolder.avatar.setCircleBackgroundColor(Color.HSVToColor(ColorUtil.getColor(userModel.getNumber())));
            }
            // The lambda keeps the position and the model from this bind. The row is tinted right
            // away, before the listener runs.
            chatUserViewHolder.privateChatUser.setOnClickListener(v -> {
                VdsAgent.lambdaOnClick(v);
                if (itemClickListener != null) {
                    v.setBackgroundColor(context.getResources().getColor(R.color.base_main_color_layer_20));
                    itemClickListener.onItemClick(position, userModel, chatUserViewHolder.privateChatUser);
                }
            });
            // Tints the row and returns false, so the long press is not consumed. The tint stays
            // until the row is bound again.
            chatUserViewHolder.privateChatUser.setOnLongClickListener(v -> {
                v.setBackgroundColor(context.getResources().getColor(R.color.base_main_color_layer_20));
                return false;
            });
        } else if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        // The count includes placeholder rows, because each position is typed by getItemViewType.
        return presenter.getCount();
    }

    /**
     * Looks up its child views once, when the holder is created. Both tag backgrounds are set here
     * from the theme, not on each bind.
     */
    private static class ChatUserViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView teacherTag, assistantTag;
        RoundImageView avatar;
        RelativeLayout privateChatUser;

        ChatUserViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.item_chat_user_name);
            avatar = (RoundImageView) itemView.findViewById(R.id.item_chat_user_avatar);
            teacherTag = (TextView) itemView.findViewById(R.id.item_chat_user_teacher_tag);
            teacherTag.setBackground(ThemeDataUtil.getUserTagBg(itemView.getContext()));
            assistantTag = (TextView) itemView.findViewById(R.id.item_chat_user_assist_tag);
            assistantTag.setBackground(ThemeDataUtil.getUserTagBg(itemView.getContext()));
            privateChatUser = (RelativeLayout) itemView.findViewById(R.id.item_private_chat_user);

        }
    }

    /**
     * Holds the spinner shown for placeholder positions; onBindViewHolder makes it indeterminate
     * every time it is bound.
     */
    private static class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        private LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.item_chat_user_progress);
        }
    }

}
