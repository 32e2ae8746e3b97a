/*
 * Shows a popup window with two tabs, all online users and hands-up applicants, backed by a
 * ViewPager over two fragments. onCreateView only inflates the content and subscribes to router
 * events for a full seat and for a replacement user. The tabs, fragments and the window's own
 * OnlineUserPresenter are built in initView each time onRoomStatusChange reports the window shown,
 * and destroy tears them down when it is hidden. The window's presenter fills the tab titles with
 * counts and drives a tip on the hands-up tab until that tab has been viewed. A seat-full event
 * opens a replacement window for the last replacement user received.
 */
package com.baijiayun.groupclassui.user;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.baijiayun.bjyutils.drawable.DrawableBuilder;
import com.baijiayun.bjyutils.drawable.StateListDrawableBuilder;
import com.baijiayun.bjyutils.enums.ResStateType;
import com.baijiayun.bjyutils.kt.UtilsKt;
import com.baijiayun.bjyutils.reactivex.RxUtils;
import com.baijiayun.bjyutils.screen.DisplayUtils;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventCode;
import com.baijiayun.groupclassui.global.GroupClassActivity;
import com.baijiayun.groupclassui.util.ReplaceWindowGenerateUtil;
import com.baijiayun.groupclassui.window.InteractiveBaseWindow;
import com.baijiayun.livebase.utils.ThemeDataUtil;
import com.google.android.material.tabs.TabLayout;
import com.growingio.android.sdk.autoburry.VdsAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Objects;

/**
 * 用户列表 弹窗
 */


public class OnlineUserWindow extends InteractiveBaseWindow implements IUserInteractionListener {
    private ViewPager viewPager;
    private AllOnlineUserListFragment onlineUserListFragment;
    private HandsUpUserListFragment handsUpUserListFragment;
    private TextView onlineUserTabTv, handsUpTabTv;
    private TabLayout.Tab onlineUserTab, handsUpTab;
    private View handsupTip;
    private Disposable disposableOfSeatFull, disposableOfSeatFullUserAdd;
    /**
     * startHandsUpList stores a request to open the hands-up tab made before the tabs exist;
     * hasCheck marks that the hands-up tab has been viewed, which hides the tip.
     */
    private boolean startHandsUpList,hasCheck;
    private OnlineUserPresenter onlineUserPresenter;
    /**
     * Last ReplaceUserWithStatus seen on the router; it stays null until one arrives and is passed
     * as-is to the replacement window.
     */
    private ReplaceUserWithStatus userWhenFullActiveAdd;
    /**
     * Set in onCreateView and later cast to FragmentActivity, AppCompatActivity or Activity by the
     * methods that need a fragment manager or activity state.
     */
    private Context context;

    public OnlineUserWindow(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(Context context) {
        View contentView = View.inflate(context, R.layout.bjy_group_dialog_online_user, null);
        contentView.setBackground(ThemeDataUtil.getCommonWindowBg(context));
        this.context = context;

        subscribeSeatFullEvents();
        return contentView;
    }

    private void subscribeSeatFullEvents() {
        //座位已满及替换用户 监听
        RxUtils.dispose(disposableOfSeatFull);
        RxUtils.dispose(disposableOfSeatFullUserAdd);
        // Seat-full events are moved to the main thread because they open a window; the
        // replacement-user subscription has no observeOn and only stores the value.
        disposableOfSeatFull = iRouter.getPublishSubjectByKey(EventCode.NotifyCurrentSeatFull)
                .ofType(Boolean.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> notifyCurrentSeatFull());
        disposableOfSeatFullUserAdd = iRouter.getPublishSubjectByKey(EventCode.UserWhenFullActiveAdd)
                .ofType(ReplaceUserWithStatus.class)
                .subscribe(replaceUser -> userWhenFullActiveAdd = replaceUser);
    }

    private void initView(View view) {
        setAllowTouch(false);
        handsUpUserListFragment = HandsUpUserListFragment.newInstance();
        onlineUserListFragment = AllOnlineUserListFragment.newInstance();
        viewPager = (ViewPager) view.findViewById(R.id.online_user_viewpager);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.user_tab);
        // A presenter separate from the fragments' presenters; the window uses it for tab counts,
        // the tip and closing itself.
        onlineUserPresenter = new OnlineUserPresenter(this);
        onlineUserPresenter.setRouter(iRouter);
        // Without a FragmentActivity the method stops here, so no pager adapter, tabs or
        // subscription are set up and the tab fields stay null.
        if (!(context instanceof FragmentActivity)) {
            return;
        }
        FragmentActivity activity = (FragmentActivity) this.context;
        // Always returns the same two fragment instances, all users at index 0 and hands-up at
        // index 1, through the activity's support fragment manager.
        viewPager.setAdapter(new FragmentPagerAdapter(activity.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int index) {
                if (index == 0) {
                    return onlineUserListFragment;
                } else {
                    return handsUpUserListFragment;
                }
            }

            @Override
            public int getCount() {
                return 2;
            }

        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Once page 1 has been selected hasCheck stays true on later page changes.
                // Example: with 3 applicants and page 1 never opened the tip shows; opening page 1
                // hides it, and going back to page 0 keeps it hidden.
                if (position==1){
                    hasCheck=true;
                }
                if (onlineUserPresenter.getHandsUpUserCount()>0&&!hasCheck){
                    handsupTip.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(handsupTip, View.VISIBLE);
                }else {
                    handsupTip.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(handsupTip, View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Tabs are created from the adapter here, so getTabAt(0) and getTabAt(1) return tabs only
        // after this call.
        tabLayout.setupWithViewPager(viewPager);
        onlineUserTab = tabLayout.getTabAt(0);
        handsUpTab = tabLayout.getTabAt(1);

        //tab背景
        Drawable normalBg = new DrawableBuilder()
                .rectangle()
                .cornerRadii(UtilsKt.getDp(2), UtilsKt.getDp(2), 0, 0)
                .strokeWidth((int) (UtilsKt.getDp(0.5f)))
                .strokeColor(ContextCompat.getColor(this.context, R.color.bjysc_bg_stroke))
                .build();
        Drawable selectBg = new DrawableBuilder()
                .rectangle()
                .cornerRadii(UtilsKt.getDp(2), UtilsKt.getDp(2), 0, 0)
                .solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(this.context, R.attr.base_theme_live_product_color))
                .build();
        //字体颜色
        ColorStateList selectColor = DisplayUtils.getColorStateList(
                ThemeDataUtil.getColorFromThemeConfigByAttrId(this.context, R.attr.base_theme_dialog_positive_text_color),
                ThemeDataUtil.getColorFromThemeConfigByAttrId(this.context, R.attr.base_theme_window_main_text_color),
                ResStateType.selected); //选中和未选中文字颜色

        //上麦申请数据
        if (handsUpTab != null) {
            handsUpTab.setCustomView(R.layout.user_dialog_tab_left_item);
            handsUpTabTv = (TextView) Objects.requireNonNull(handsUpTab.getCustomView()).findViewById(R.id.left_tab_tv);
            handsupTip=Objects.requireNonNull(handsUpTab.getCustomView()).findViewById(R.id.view_tip);
            // The count is formatted in when the tab is built; later changes come through
            // notifyHandsUpUserDataSetChange.
            handsUpTabTv.setText(this.context.getString(R.string.hands_up_user, onlineUserPresenter.getHandsUpUserCount()));
            handsUpTabTv.setTextColor(selectColor);
            handsUpTabTv.setBackground(new StateListDrawableBuilder().normal(normalBg).selected(selectBg).build());
        }
        //在线用户数据
        if (onlineUserTab != null) {
            onlineUserTab.setCustomView(R.layout.user_dialog_tab_right_item);
            onlineUserTabTv = (TextView) Objects.requireNonNull(onlineUserTab.getCustomView()).findViewById(R.id.right_tab_tv);
            onlineUserTabTv.setText(this.context.getString(R.string.all_online_user, onlineUserPresenter.getAllUserCount()));
            onlineUserTabTv.setTextColor(selectColor);
            onlineUserTabTv.setBackground(new StateListDrawableBuilder().normal(normalBg).selected(selectBg).build());
        }

        ((ImageView) view.findViewById(R.id.online_user_close_iv)).setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            onlineUserPresenter.closeWindow();
        });
        // Subscribed only after the tab views exist, since its callbacks write to handsUpTabTv,
        // handsupTip and onlineUserTabTv.
        onlineUserPresenter.subscribe();
        //之前已请求打开举手列表时，选中该tab
        if (startHandsUpList && handsUpTab != null) {
            handsUpTab.select();
            startHandsUpList = false;
        }
    }

    /**
     * Before initView has built the tabs, handsUpTab is null and the request is stored for
     * initView; afterwards the tab is selected at once.
     */
    public void startHandsUpList() {
        if (handsUpTab != null) {
            handsUpTab.select();
        } else {
            startHandsUpList = true;
        }
    }

    @Override
    public void notifyOnlineUserCountChange() {
        onlineUserTabTv.setText(context.getString(R.string.all_online_user, onlineUserPresenter.getAllUserCount()));
    }

    @Override
    public void notifyOnlineUserDataSetChange() {
    }

    @Override
    public void notifyActiveUserDataChange() {
    }

    @Override
    public void notifyUserDataChange() {
    }

    @Override
    public void notifyForbidStatus() {

    }

    @Override
    public void notifyHandsUpUserDataSetChange() {
        // hasCheck is recomputed from the real tab selection, so a new applicant brings the tip
        // back while the user is on the all-users tab. Example: count goes from 0 to 1 with tab 0
        // selected, hasCheck becomes false and the tip shows.
        hasCheck=handsUpTab.isSelected();
        if (onlineUserPresenter.getHandsUpUserCount()>0&&!hasCheck){
            handsupTip.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(handsupTip, View.VISIBLE);
        }else {
            handsupTip.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(handsupTip, View.GONE);
        }
        handsUpTabTv.setText(context.getString(R.string.hands_up_user, onlineUserPresenter.getHandsUpUserCount()));
    }

    @Override
    public void notifySpeakApplyResult() {
    }

    @Override
    public void notifyForbidHandUp(boolean isForbidHandUp) {
    }

    /**
     * Undoes initView and the onCreateView subscriptions: presenter, page listeners, both router
     * subscriptions, then the fragments.
     */
    public void destroy() {
        if (onlineUserPresenter != null) {
            onlineUserPresenter.destroy();
        }
        if (viewPager != null) {
            viewPager.clearOnPageChangeListeners();
        }
        //销毁自动流转的事件订阅
        RxUtils.dispose(disposableOfSeatFull);
        RxUtils.dispose(disposableOfSeatFullUserAdd);
        removeAllFragment();
    }

    /**
     * Removes this window's two fragments from the activity's support fragment manager;
     * commitAllowingStateLoss lets the removal run even after the activity has saved its
     * state.
     */
    private void removeAllFragment() {
        if (context == null) {
            return;
        }
        List<Fragment> fragments = ((AppCompatActivity) context).getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && (fragment == onlineUserListFragment || fragment == handsUpUserListFragment)) {
                ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void notifyCurrentSeatFull() {
        showFullDialog();
    }

    /**
     * The replacement window opens only while the activity is neither destroyed nor finishing, and
     * the activity is cast to GroupClassActivity.
     */
    private void showFullDialog() {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isDestroyed() && !activity.isFinishing()) {
                ReplaceWindowGenerateUtil.generateWindow((GroupClassActivity) activity, iRouter, userWhenFullActiveAdd);
            }
        }
    }

    /**
     * The presenter is also destroyed here, so it may get destroy calls both from destroy() and
     * from onDestroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (onlineUserPresenter != null) {
            onlineUserPresenter.destroy();
        }
    }

    @Override
    public boolean onRoomStatusChange(boolean isShown) {
        // Builds or tears down the window only when the base class reports a change; the method
        // always returns true.
        if (super.onRoomStatusChange(isShown)) {
            if (!isShown) {
                destroy();
            } else {
                // initView runs again on every show, so each show builds new fragments, a new
                // presenter and a new page listener.
                initView(this.view);
                subscribeSeatFullEvents();
            }
        }
        return true;
    }

    @Override
    public void showBlockedUserFreeAllUI() {

    }


    @Override
    public void notifyStudyRoomSwitch() {

    }
}
