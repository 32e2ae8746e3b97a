/*
 * Shows the users who have asked to take a speaker seat, lets the viewer accept or reject each
 * one, and switches whether students may raise hands at all. The host's router is taken in
 * onAttach; onCreateView then builds an OnlineUserPresenter that calls back into this fragment
 * through IUserInteractionListener. The adapter keeps no list of its own and reads the row count
 * and each row from that presenter. Presenter callbacks refresh the list, switch the
 * forbid-hand-up button and list visibility, or pass a seat-full event on to the router. The
 * presenter is subscribed when the view is created and destroyed in onDestroyView.
 */
package com.baijiayun.groupclassui.user;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiahulian.common.cropperv2.uikit.CircleColorView;
import com.baijiayun.bjyutils.kt.UtilsKt;
import com.baijiayun.glide.Glide;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventCode;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.global.RouterListener;
import com.baijiayun.livebase.models.imodels.IUserModel;
import com.baijiayun.livebase.utils.AliCloudImageUtil;
import com.baijiayun.livebase.utils.ThemeDataUtil;
import com.baijiayun.livecore.models.LPGroupItem;
import com.growingio.android.sdk.autoburry.VdsAgent;

/**
 * 上麦申请用户列表
 */


public class HandsUpUserListFragment extends Fragment implements IUserInteractionListener {

    /**
     * The adapter reads every row and its count from this presenter, so it must be set before the
     * adapter is attached to the RecyclerView.
     */
    private OnlineUserPresenter userPresenter;
    private RecyclerView recyclerView;
    private HandsUpUserListRecyclerViewAdapter handsUpAdapter;
    private IRouter iRouter;
    /**
     * Last forbid state reported by the presenter; a button click requests its opposite, so the
     * button works as a toggle.
     */
    private boolean isForbidHandUp = false;
    private LinearLayout showForbidHandsUp;
    private TextView btnForbidHandsUp;

    public static HandsUpUserListFragment newInstance() {
        return new HandsUpUserListFragment();
    }

    /**
     * The router is handed over before subscribe, so the presenter has it when it starts; it is
     * null if the host is not a RouterListener.
     */
    private void setPresenter(OnlineUserPresenter presenter) {
        this.userPresenter = presenter;
        this.userPresenter.setRouter(iRouter);
        this.userPresenter.subscribe();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only hosts that implement RouterListener supply a router; otherwise iRouter stays null,
        // which notifyCurrentSeatFull checks for.
        if (context instanceof RouterListener) {
            iRouter = ((RouterListener) context).getRouter();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bjysc_fragment_handup, container, false);

        Context context = view.getContext();
        recyclerView = (RecyclerView) view.findViewById(R.id.bjysc_hands_up_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Created before the adapter is set at the next steps, so the first layout pass can
        // already ask the presenter for getHandsUpUserCount.
        setPresenter(new OnlineUserPresenter(this));
        handsUpAdapter = new HandsUpUserListRecyclerViewAdapter();
        recyclerView.setAdapter(handsUpAdapter);
        showForbidHandsUp = view.findViewById(R.id.bjysc_show_forbid_handsUp);
        btnForbidHandsUp = view.findViewById(R.id.bjysc_btn_handUp);
        btnForbidHandsUp.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            // Clicking changes no UI by itself; the label, icon and list change only when the
            // presenter answers through notifyForbidHandUp.
            userPresenter.requestForbidRaiseHand(!isForbidHandUp);
        });
        if (userPresenter != null) {
            // Asks for the current forbid state so the button shows the right label on first
            // display.
            userPresenter.getForbidRaiseHandUp();
        }
        return view;
    }

    /**
     * Called by the adapter's accept button with that row's user; the reject button below passes
     * only the user id.
     */
    void agreeSpeakApply(IUserModel user) {
        userPresenter.agreeSpeakApply(user);
    }

    void disagreeSpeakApply(String userId) {
        userPresenter.disagreeSpeakApply(userId);
    }

    public void notifyDataChange() {
        handsUpAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyHandsUpUserDataSetChange() {
        notifyDataChange();
    }

    @Override
    public void notifyForbidHandUp(boolean isForbidHandUp) {
        // The callback can arrive after the fragment is detached, when there is no activity or
        // context to use.
        if (getActivity() == null || getContext() == null) {
            return;
        }
        // When hand raising is forbidden the button gets ic_not_forbid_hand_up, and
        // ic_forbid_hand_up otherwise; the drawable is fetched before the UI-thread post.
        Drawable image = isForbidHandUp ?
                ContextCompat.getDrawable(getContext(), R.drawable.ic_not_forbid_hand_up) :
                ContextCompat.getDrawable(getContext(), R.drawable.ic_forbid_hand_up);
        // The field and all views are written on the UI thread, since the presenter may call back
        // from another thread.
        getActivity().runOnUiThread(() -> {
            this.isForbidHandUp = isForbidHandUp;
            // showForbidHandsUp is shown only while forbidden and the list only otherwise, and the
            // button text and color switch between the two strings and colors.
            if (isForbidHandUp) {
                recyclerView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(recyclerView, View.GONE);
                showForbidHandsUp.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(showForbidHandsUp, View.VISIBLE);
                btnForbidHandsUp.setText(getString(R.string.bjysc_un_forbid_hands_up));
                btnForbidHandsUp.setTextColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(getContext(), R.attr.base_theme_live_product_color));
            } else {
                showForbidHandsUp.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(showForbidHandsUp, View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(recyclerView, View.VISIBLE);
                btnForbidHandsUp.setText(getString(R.string.bjysc_forbid_hands_up));
                btnForbidHandsUp.setTextColor(getResources().getColor(R.color.bjysc_red));
            }
            if (image != null) {
                // setCompoundDrawables draws nothing without bounds, so they are set to the
                // drawable's minimum size first.
                image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
                btnForbidHandsUp.setCompoundDrawables(image, null, null, null);
            }
        });
    }

    @Override
    public void notifyCurrentSeatFull() {
        if (iRouter != null) {
            // Sends true on the NotifyCurrentSeatFull subject; OnlineUserWindow listens on that
            // key and opens the replacement window.
            iRouter.getPublishSubjectByKey(EventCode.NotifyCurrentSeatFull).onNext(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (userPresenter != null) {
            userPresenter.destroy();
        }
    }

    /**
     * Each call goes straight to userPresenter by position, so notifyDataChange must follow any
     * change in the presenter's hands-up list.
     */
    class HandsUpUserListRecyclerViewAdapter extends RecyclerView.Adapter<HandsUpUserListRecyclerViewAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hands_up_user, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // A null row returns early and leaves the holder showing whatever it was last bound
            // to.
            final IUserModel user = userPresenter.getHandsUpUser(position);
            if (user == null) {
                return;
            }
            // The name is passed through getEncodePhoneNumber before it is shown.
            holder.userNameTv.setText(UtilsKt.getEncodePhoneNumber(user.getName()));
            // The avatar is loaded only for a non-empty avatar and while the fragment still has a
            // context.
            if (!TextUtils.isEmpty(user.getAvatar()) && getContext() != null) {
                Glide.with(getContext())
                        .asDrawable()
                        .load(AliCloudImageUtil.getRoundedAvatarUrl(user.getAvatar(), 64))
                        .into(holder.userAvatarIv);
            } else {
                Glide.with(holder.itemView.getContext()).clear(holder.userAvatarIv);
                holder.userAvatarIv.setImageDrawable(null);
            }
            // Listeners are set on every bind so that each click acts on the user of this row, not
            // on one from an earlier bind of the recycled holder.
            holder.handsUpIv.setOnClickListener(v -> {
                VdsAgent.lambdaOnClick(v);
                agreeSpeakApply(user);
            });
            holder.disagreeHandsUpIv.setOnClickListener(v -> {
                VdsAgent.lambdaOnClick(v);
                disagreeSpeakApply(user.getUserId());
            });
            // Group 0 hides the group badge; any other group shows it and looks up its name and
            // color in the presenter.
            if (user.getGroup() == 0) {
                holder.groupContainer.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(holder.groupContainer, View.GONE);
            } else {
                holder.groupContainer.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(holder.groupContainer, View.VISIBLE);
                LPGroupItem item = userPresenter.getGroupItem(user.getGroup());
                if (item != null && item.groupItemModel != null) {
                    holder.groupNameTv.setText(item.groupItemModel.name);
                    // Color.parseColor throws IllegalArgumentException for a color string it
                    // cannot parse.
                    holder.groupColorView.setColor(Color.parseColor(item.groupItemModel.color));
                }
            }
        }

        @Override
        public int getItemCount() {
            return userPresenter.getHandsUpUserCount();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView userAvatarIv;
            TextView userNameTv;
            ImageView handsUpIv;
            ImageView disagreeHandsUpIv;
            View groupContainer;
            TextView groupNameTv;
            CircleColorView groupColorView;

            ViewHolder(View view) {
                super(view);
                userAvatarIv = (ImageView) view.findViewById(R.id.user_avatar_iv);
                userNameTv = (TextView) view.findViewById(R.id.tv_user_name);
                handsUpIv = (ImageView) view.findViewById(R.id.agree_hand_up_iv);
                disagreeHandsUpIv = (ImageView) view.findViewById(R.id.disagree_hand_up_iv);
                groupContainer = view.findViewById(R.id.ll_group_container);
                groupNameTv = (TextView) view.findViewById(R.id.tv_group_name);
                groupColorView = view.findViewById(R.id.view_group_color);
            }
        }
    }

    /**
     * This fragment reacts only to hands-up list changes, forbid state and seat-full events, so
     * the other listener callbacks are left empty.
     */
    @Override
    public void notifyOnlineUserDataSetChange() {

    }

    @Override
    public void notifyOnlineUserCountChange() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void notifyForbidStatus() {

    }

    @Override
    public void notifyActiveUserDataChange() {

    }

    @Override
    public void showBlockedUserFreeAllUI() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }

    @Override
    public void notifyUserDataChange() {

    }

    @Override
    public void notifySpeakApplyResult() {

    }

    @Override
    public void notifyStudyRoomSwitch() {

    }
}
