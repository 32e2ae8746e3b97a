/*
 * Shows a three-tab panel of room users: users on stage, users off stage, and a blocked list, with
 * only one tab's list open at a time. OnlineUserPresenter owns all the data. It is created in
 * onCreateView with the router that onAttach took from the host Activity. The two group expand
 * adapters and the block list adapter read from the presenter, and the presenter calls back
 * through the IUserContract notify methods, most of which lead into notifyDataChange to refresh
 * titles, counts and lists. Row actions from the adapters arrive through IUserInteractionListener
 * and are forwarded to the presenter, while expandType records the open tab so refreshes know
 * whether to show the free-all button.
 */
package com.baijiayun.groupclassui.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventCode;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.global.RouterListener;
import com.baijiayun.groupclassui.util.LinearLayoutWrapManager;
import com.baijiayun.livebase.models.imodels.IUserModel;
import com.baijiayun.livebase.widgets.dialog.CommonDialog;
import com.baijiayun.livecore.models.LPGroupItem;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class AllOnlineUserListFragment extends Fragment implements IUserContract, IUserInteractionListener {
    private IRouter iRouter;

    /**
     * Tab identifiers passed to expandLayout and stored in expandType; outside expandLayout only
     * EXPAND_KICKOUT is compared, in notifyDataChange.
     */
    public static final int EXPAND_ACTIVE = 0;
    public static final int EXPAND_UNACTIVE = 1;
    public static final int EXPAND_KICKOUT = 2;
    /**
     * Currently open tab; it starts on the active list, and onCreateView also opens that tab
     * explicitly so the views match this value.
     */
    private int expandType = EXPAND_ACTIVE;

    private ActiveGroupExpandAdapter activeGroupExpandAdapter;
    private UnActiveGroupExpandAdapter unActiveGroupExpandAdapter;
    private OnlineUserPresenter onlineUserPresenter;
    private ExpandableListView activeListView;
    private ExpandableListView unActiveListView;
    private LinearLayout activeUserContainer;
    private LinearLayout unActiveUserContainer;
    private View viewActiveDiv;
    private View viewUnActiveDiv;
    private View viewKickoutDiv;

    private View mIvFreeBlockAll;
    private RecyclerView mRlvInteractiveClassBlacklist;
    //黑名单列表
    private BlockListRecyclerViewAdapter blockListRecyclerViewAdapter;
    private TextView mTvInteractiveOnlineTitsle;
    private RelativeLayout mRlInteractiveClassBlacklist;
    private RelativeLayout mRlClassBlacklist;
    private LinearLayout activeUserLayout;
    private TextView activeUserTextView;
    private LinearLayout unActiveUserLayout;
    private TextView unActiveUserTextView;
    //展开图标
    private View mIvInteractiveClassUpIcon;
    private View mIvInteractiveClassDownIcon;
    private View mIvInteractiveClassBlacklistIcon;

    public static AllOnlineUserListFragment newInstance() {
        return new AllOnlineUserListFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The router is taken only when the host implements RouterListener; otherwise iRouter
        // stays null, and setPresenter later hands that null to the presenter.
        if (context instanceof RouterListener) {
            iRouter = ((RouterListener) context).getRouter();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.bjysc_fragment_online_list, container, false);
        Context context = root.getContext();
        // The presenter must exist before the three adapters, since each is given it; setPresenter
        // also subscribes it, which relies on onAttach having already set iRouter.
        setPresenter(new OnlineUserPresenter(this));
        blockListRecyclerViewAdapter = new BlockListRecyclerViewAdapter(onlineUserPresenter, this);
        activeGroupExpandAdapter = new ActiveGroupExpandAdapter(onlineUserPresenter, this);
        unActiveGroupExpandAdapter = new UnActiveGroupExpandAdapter(onlineUserPresenter, this);
        //展开图标
        mIvInteractiveClassUpIcon = root.findViewById(R.id.bjysc_ic_expand_online_up);
        mIvInteractiveClassDownIcon = root.findViewById(R.id.bjysc_ic_expand_online_down);
        mIvInteractiveClassBlacklistIcon = root.findViewById(R.id.bjysc_ic_expand_online_kickout);

        activeUserTextView = root.findViewById(R.id.bjysc_online_up_text);
        unActiveUserTextView = root.findViewById(R.id.bjysc_online_down_text);
        activeListView = root.findViewById(R.id.active_listview);
        activeUserContainer = root.findViewById(R.id.bjysc_user_container_online_up);
        unActiveUserContainer = root.findViewById(R.id.bjysc_user_container_online_down);

        viewActiveDiv = root.findViewById(R.id.view_space_active);
        viewUnActiveDiv = root.findViewById(R.id.view_space_unactive);
        viewKickoutDiv = root.findViewById(R.id.view_space_kick_out);
        mIvFreeBlockAll = root.findViewById(R.id.bjysc_iv_remove_block_list);  //全部黑名单解禁

        activeListView.setAdapter(activeGroupExpandAdapter);
        activeUserLayout = root.findViewById(R.id.bjysc_active_user_button);
        unActiveUserLayout = root.findViewById(R.id.bjysc_un_active_user_button);
        unActiveListView = root.findViewById(R.id.unactive_listview);
        unActiveListView.setAdapter(unActiveGroupExpandAdapter);

        //下台用户不显示摄像头和麦克风开关
        View unActiveCamera = unActiveUserContainer.findViewById(R.id.tv_user_camera);
        unActiveCamera.setVisibility(View.GONE);
        // Every visibility change in these files is paired with a VdsAgent call reporting the same
        // view and the same value.
        VdsAgent.onSetViewVisibility(unActiveCamera, View.GONE);
        View unActiveMic = unActiveUserContainer.findViewById(R.id.tv_user_mic);
        unActiveMic.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(unActiveMic, View.GONE);

        // Runs only after both user containers are found, since it shows or hides columns inside
        // them.
        showStudyRoomItems();

        // Works as an accordion for real groups: expanding a group with a nonzero id collapses
        // every other nonzero group and asks the presenter to refresh the opened one. Group id 0
        // is left out both ways, so it can stay open beside another group, and expanding it
        // triggers no update. Example: groups with ids 0, 3 and 5, where 0 and 3 are open;
        // expanding 5 collapses 3 only and calls updateGroupInfo(5).
        activeListView.setOnGroupExpandListener(groupPosition -> {
            LPGroupItem group = (LPGroupItem) activeGroupExpandAdapter.getGroup(groupPosition);
            if (null == group) {
                return;
            }
            if (group.id == 0) {
                return;
            }
            for (int i = 0; i < activeGroupExpandAdapter.getGroupCount(); i++) {
                LPGroupItem item = (LPGroupItem) activeGroupExpandAdapter.getGroup(i);
                if (i != groupPosition && null != item && item.id != 0) {
                    activeListView.collapseGroup(i);
                }
            }
            onlineUserPresenter.updateGroupInfo(group.id);
        });
        // Same accordion rule as the active list, applied to the off-stage groups.
        unActiveListView.setOnGroupExpandListener(groupPosition -> {
            LPGroupItem group = (LPGroupItem) unActiveGroupExpandAdapter.getGroup(groupPosition);
            if (null == group) {
                return;
            }
            if (group.id == 0) {
                return;
            }
            for (int i = 0; i < unActiveGroupExpandAdapter.getGroupCount(); i++) {
                LPGroupItem item = (LPGroupItem) unActiveGroupExpandAdapter.getGroup(i);
                if (i != groupPosition && null != item && item.id != 0) {
                    unActiveListView.collapseGroup(i);
                }
            }
            onlineUserPresenter.updateGroupInfo(group.id);
        });
        // Asks for another page once scrolling stops with the last row visible. getCount counts
        // the flattened rows (group headers plus children of expanded groups), so lists of 10 rows
        // or fewer never load more. Example: with 11 rows and row index 10 visible when scrolling
        // settles, loadMore runs, and it runs again each time scrolling settles at the end.
        activeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int lastItemPosition = view.getLastVisiblePosition();
                if (scrollState == SCROLL_STATE_IDLE && lastItemPosition == (activeListView.getCount() - 1)) {
                    if (activeListView.getCount() > 10) {
                        onlineUserPresenter.loadMore();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // Same paging rule for the off-stage list; both lists call the one loadMore of the shared
        // presenter.
        unActiveListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int lastItemPosition = view.getLastVisiblePosition();
                if (scrollState == SCROLL_STATE_IDLE && lastItemPosition == (unActiveListView.getCount() - 1)) {
                    if (unActiveListView.getCount() > 10) {
                        onlineUserPresenter.loadMore();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // The free-all button asks for confirmation before every block is lifted.
        mIvFreeBlockAll.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            showConfirmFreeAll();
        });

        mRlClassBlacklist = root.findViewById(R.id.ll_interactive_class_blacklist);
        mTvInteractiveOnlineTitsle = root.findViewById(R.id.tv_interactive_online_title);
        mRlvInteractiveClassBlacklist = root.findViewById(R.id.rlv_interactive_class_blacklist);
        mRlInteractiveClassBlacklist = root.findViewById(R.id.rl_interactive_class_blacklist);

        mRlvInteractiveClassBlacklist.setLayoutManager(new LinearLayoutWrapManager(context));

        mRlvInteractiveClassBlacklist.setAdapter(blockListRecyclerViewAdapter);

        // Non-admins never see the blocked tab header, so they cannot open EXPAND_KICKOUT by
        // clicking.
        if (!onlineUserPresenter.isAdmin()) {
            mRlClassBlacklist.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mRlClassBlacklist, View.GONE);
        }

        // Each tab header only switches the open tab; clicking the tab that is already open
        // reapplies the same state.
        activeUserLayout.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            expandLayout(EXPAND_ACTIVE);
        });
        unActiveUserLayout.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            expandLayout(EXPAND_UNACTIVE);
        });
        mRlClassBlacklist.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            expandLayout(EXPAND_KICKOUT);
        });
        // Opens the active tab and fills the lists once, before any presenter callback arrives.
        expandLayout(EXPAND_ACTIVE);
        notifyDataChange();
        return root;
    }

    /**
     * Hides the PPT authorisation, PPT drawing and screen-share column headers in both containers
     * when the study room uses the gallery layout, and shows them otherwise; it is called at
     * creation and again from notifyStudyRoomSwitch. For non-admins both containers are hidden
     * entirely, and expandLayout never makes them visible again for them.
     */
    private void showStudyRoomItems() {
        if (activeUserContainer == null) {
            return;
        }
        int visible = View.VISIBLE;
        if (iRouter.getLiveRoom().getStudyRoomVM().getStudyRoomMode().isGalleryLayout()) {
            visible = View.GONE;
        }
        //开关显示
        View userPPTAuth = activeUserContainer.findViewById(R.id.tv_user_ppt_auth);
        userPPTAuth.setVisibility(visible);
        VdsAgent.onSetViewVisibility(userPPTAuth, visible);
        View userPPTPaint = activeUserContainer.findViewById(R.id.tv_user_ppt_paint);
        userPPTPaint.setVisibility(visible);
        VdsAgent.onSetViewVisibility(userPPTPaint, visible);
        View userScreenShareAuth = activeUserContainer.findViewById(R.id.tv_user_screen_share);
        userScreenShareAuth.setVisibility(visible);
        VdsAgent.onSetViewVisibility(userScreenShareAuth, visible);
        View userPPTAuth2 = unActiveUserContainer.findViewById(R.id.tv_user_ppt_auth);
        userPPTAuth2.setVisibility(visible);
        VdsAgent.onSetViewVisibility(userPPTAuth2, visible);
        View userPPTPaint2 = unActiveUserContainer.findViewById(R.id.tv_user_ppt_paint);
        userPPTPaint2.setVisibility(visible);
        VdsAgent.onSetViewVisibility(userPPTPaint2, visible);
        View userScreenShareAuth2 = unActiveUserContainer.findViewById(R.id.tv_user_screen_share);
        userScreenShareAuth2.setVisibility(visible);
        VdsAgent.onSetViewVisibility(userScreenShareAuth2, visible);

        if (!onlineUserPresenter.isAdmin()) {
            activeUserContainer.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(activeUserContainer, View.GONE);
            unActiveUserContainer.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(unActiveUserContainer, View.GONE);
        }
    }

    private void showConfirmFreeAll() {
        // The dialog is only built when the context is an Activity that is neither finishing nor
        // destroyed; otherwise the click does nothing.
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            if (!activity.isDestroyed() && !activity.isFinishing()) {
                CommonDialog dialog = new CommonDialog(getContext(), CommonDialog.ChoiceMode.Double_Blue)
                        .setMainDisplayText(getString(R.string.bjysc_blocked_user_free_all))
                        .setNegative(getString(R.string.bjysc_about_cancel), (dialog1, which) -> {
                            VdsAgent.lambdaOnDialogClick(dialog1, which);
                            dialog1.dismiss();
                        })
                        .setPositive(getString(R.string.bjysc_all_lift), (dialog1, which) -> {
                            VdsAgent.lambdaOnDialogClick(dialog1, which);
                            if (onlineUserPresenter != null) {
                                onlineUserPresenter.setBlockedUserFreeAll();
                            }
                            dialog1.dismiss();
                        });
                dialog.show();
                VdsAgent.showDialog((Dialog) dialog);
            }
        }
    }

    /**
     * Opens one tab: only that tab's list, divider and column container are shown. Its expand icon
     * is hidden while the other two icons show, and its title turns bold. The column containers
     * are only touched for admins, so they stay hidden for other users. The free-all button shows
     * only on the blocked tab with at least one blocked user; for example EXPAND_KICKOUT with 0
     * blocked users keeps it hidden.
     */
    private void expandLayout(int expandType) {
        this.expandType = expandType;
        boolean isActiveUser = expandType == EXPAND_ACTIVE;
        boolean isUnActiveUser = expandType == EXPAND_UNACTIVE;
        boolean isKickOut = expandType == EXPAND_KICKOUT;
        activeListView.setVisibility(isActiveUser ? View.VISIBLE : View.GONE);
        VdsAgent.onSetViewVisibility(activeListView, isActiveUser ? View.VISIBLE : View.GONE);
        unActiveListView.setVisibility(isUnActiveUser ? View.VISIBLE : View.GONE);
        VdsAgent.onSetViewVisibility(unActiveListView, isUnActiveUser ? View.VISIBLE : View.GONE);

        mRlInteractiveClassBlacklist.setVisibility(isKickOut ? View.VISIBLE : View.GONE);
        VdsAgent.onSetViewVisibility(mRlInteractiveClassBlacklist, isKickOut ? View.VISIBLE : View.GONE);

        mIvInteractiveClassUpIcon.setVisibility(isActiveUser ? View.GONE : View.VISIBLE);
        VdsAgent.onSetViewVisibility(mIvInteractiveClassUpIcon, isActiveUser ? View.GONE : View.VISIBLE);
        mIvInteractiveClassDownIcon.setVisibility(isUnActiveUser ? View.GONE : View.VISIBLE);
        VdsAgent.onSetViewVisibility(mIvInteractiveClassDownIcon, isUnActiveUser ? View.GONE : View.VISIBLE);
        mIvInteractiveClassBlacklistIcon.setVisibility(isKickOut ? View.GONE : View.VISIBLE);
        VdsAgent.onSetViewVisibility(mIvInteractiveClassBlacklistIcon, isKickOut ? View.GONE : View.VISIBLE);
        // Only the two user titles change width; the blocked tab title keeps its size and only
        // changes weight below.
        zoomTextWidth(activeUserTextView, isActiveUser);
        zoomTextWidth(unActiveUserTextView, isUnActiveUser);

        if (onlineUserPresenter.isAdmin()) {
            activeUserContainer.setVisibility(isActiveUser ? View.VISIBLE : View.GONE);
            VdsAgent.onSetViewVisibility(activeUserContainer, isActiveUser ? View.VISIBLE : View.GONE);
            unActiveUserContainer.setVisibility(isUnActiveUser ? View.VISIBLE : View.GONE);
            VdsAgent.onSetViewVisibility(unActiveUserContainer, isUnActiveUser ? View.VISIBLE : View.GONE);
        }

        viewActiveDiv.setVisibility(isActiveUser ? View.VISIBLE : View.GONE);
        VdsAgent.onSetViewVisibility(viewActiveDiv, isActiveUser ? View.VISIBLE : View.GONE);
        viewUnActiveDiv.setVisibility(isUnActiveUser ? View.VISIBLE : View.GONE);
        VdsAgent.onSetViewVisibility(viewUnActiveDiv, isUnActiveUser ? View.VISIBLE : View.GONE);
        viewKickoutDiv.setVisibility(isKickOut ? View.VISIBLE : View.GONE);
        VdsAgent.onSetViewVisibility(viewKickoutDiv, isKickOut ? View.VISIBLE : View.GONE);
        int freeBlockAllVisibility =
                (isKickOut && onlineUserPresenter.getBlockedUserListCount() > 0) ? View.VISIBLE : View.GONE;
        mIvFreeBlockAll.setVisibility(freeBlockAllVisibility);
        VdsAgent.onSetViewVisibility(mIvFreeBlockAll, freeBlockAllVisibility);

        activeUserTextView.setTypeface(isActiveUser ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        unActiveUserTextView.setTypeface(isUnActiveUser ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        mTvInteractiveOnlineTitsle.setTypeface(isKickOut ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    /**
     * Sets the title width to the wider size for the open tab or the normal size otherwise, and
     * only when the view sits in a LinearLayout. The LayoutParams object is changed in place
     * without setLayoutParams, so the width applies when the view is next laid out. Does nothing
     * once the fragment has no context.
     */
    private void zoomTextWidth(TextView textView, boolean hasFocus) {
        if (getContext() == null) {
            return;
        }
        ViewGroup.LayoutParams tvLp = textView.getLayoutParams();
        if (tvLp instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams tvLayoutParams = (LinearLayout.LayoutParams) tvLp;
            if (hasFocus) {
                tvLayoutParams.width =
                        getContext().getResources().getDimensionPixelSize(R.dimen.bjysc_window_user_title_width);
            } else {
                tvLayoutParams.width =
                        getContext().getResources()
                                .getDimensionPixelSize(R.dimen.bjysc_window_user_title_width_normal);
            }
        }
    }

    /**
     * Stores the presenter, gives it the router from onAttach and starts its subscriptions;
     * onDestroyView calls destroy to end them.
     */
    private void setPresenter(OnlineUserPresenter presenter) {
        this.onlineUserPresenter = presenter;
        onlineUserPresenter.setRouter(iRouter);
        onlineUserPresenter.subscribe();
    }

    /**
     * Central refresh: rewrites the three counts in the tab titles, reloads both group adapters
     * from the presenter and redraws the block list. The null check skips calls that arrive before
     * onCreateView has found the views.
     */
    private void notifyDataChange() {
        if (activeUserTextView == null) {
            return;
        }
        activeUserTextView.setText(getString(R.string.active_user, onlineUserPresenter.getUpUserCount()));
        unActiveUserTextView.setText(getString(R.string.un_active_user, onlineUserPresenter.getDownUserCount()));
        mTvInteractiveOnlineTitsle.setText(
                getString(R.string.string_blacklist, onlineUserPresenter.getBlockedUserListCount()));
        activeGroupExpandAdapter.setDatas(onlineUserPresenter.getActiveGroupList());
        unActiveGroupExpandAdapter.setDatas(onlineUserPresenter.getUnActiveGroupList());

        //默认展开未分组人员列表
        LPGroupItem activeGroup = (LPGroupItem) activeGroupExpandAdapter.getGroup(0);
        if (null != activeGroup && activeGroup.id == 0) {
            activeListView.expandGroup(0);
        }
        LPGroupItem unActiveGroup = (LPGroupItem) unActiveGroupExpandAdapter.getGroup(0);
        if (null != unActiveGroup && unActiveGroup.id == 0) {
            unActiveListView.expandGroup(0);
        }

        blockListRecyclerViewAdapter.notifyDataSetChanged();
        // Recomputed on each refresh because the blocked count can change while the blocked tab is
        // open; for example, lifting the last block hides the button.
        int freeBlockAllVisibility =
                (expandType == EXPAND_KICKOUT && onlineUserPresenter.getBlockedUserListCount() > 0) ? View.VISIBLE :
                        View.GONE;
        mIvFreeBlockAll.setVisibility(freeBlockAllVisibility);
        VdsAgent.onSetViewVisibility(mIvFreeBlockAll, freeBlockAllVisibility);
    }

    /**
     * The four interaction callbacks come from rows in the adapters and only forward the chosen
     * user to the matching presenter action.
     */
    @Override
    public void upOrDownSeatContainer(IUserModel userModel, boolean isUp) {
        onlineUserPresenter.upOrDownFromSeatContainer(userModel, isUp);
    }

    @Override
    public void forbidChat(IUserModel userModel) {
        onlineUserPresenter.forbidChat(userModel);
    }

    @Override
    public void unForbidChat(IUserModel userModel) {
        onlineUserPresenter.unForbidChat(userModel);
    }

    @Override
    public void kickUserOut(IUserModel userModel) {
        onlineUserPresenter.kickOutUser(userModel);
    }

    /**
     * Public entry to reopen the active tab; it does nothing before the list views exist, since
     * expandLayout uses them directly.
     */
    public void showActiveUser() {
        if (activeListView == null || unActiveListView == null) {
            return;
        }
        expandLayout(EXPAND_ACTIVE);
    }

    @Override
    public void notifyOnlineUserDataSetChange() {
        notifyDataChange();
    }

    @Override
    public void notifyForbidStatus() {
        notifyDataChange();
    }

    /**
     * The empty notify methods take no action in this view; the counts and lists they concern are
     * refreshed only through notifyDataChange.
     */
    @Override
    public void notifyActiveUserDataChange() {
    }

    @Override
    public void notifyUserDataChange() {
        notifyDataChange();
    }

    @Override
    public void notifyHandsUpUserDataSetChange() {
    }

    @Override
    public void notifyOnlineUserCountChange() {
    }

    @Override
    public void notifySpeakApplyResult() {
    }

    @Override
    public void notifyCurrentSeatFull() {
        // Emits true on the router's NotifyCurrentSeatFull subject so that other listeners can
        // react; the signal is dropped when onAttach found no router.
        if (iRouter != null) {
            iRouter.getPublishSubjectByKey(EventCode.NotifyCurrentSeatFull).onNext(true);
        }
    }

    @Override
    public void notifyForbidHandUp(boolean isForbid) {
    }

    @Override
    public void notifyStudyRoomSwitch() {
        // Re-applies the gallery-layout rule to the column headers when the study room mode
        // changes.
        showStudyRoomItems();
    }

    @Override
    public void showBlockedUserFreeAllUI() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is released together with the view; the next onCreateView builds and
        // subscribes a new one, so the view can be recreated.
        if (onlineUserPresenter != null) {
            onlineUserPresenter.destroy();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // These lifecycle overrides only report each event to VdsAgent after the framework call.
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
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }

}
