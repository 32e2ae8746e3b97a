/*
 * Base of the live-room screens: it holds the room, the containers the screens assign in onCreate
 * and initView, the fragment transactions and the windows placed in toolboxLayer. Windows built
 * with this activity as context reach the room through it as their RouterListener.
 */
package com.baijiayun.liveuibase.base;

import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.baijiayun.livebase.base.BasePresenter;
import com.baijiayun.livebase.base.BaseView;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.liveuibase.skin.SkinInflateFactory;

import java.util.ArrayList;
import java.util.List;

public abstract class LiveRoomBaseActivity extends AppCompatActivity implements RouterListener {
    protected LiveRoom liveRoom;
    protected ViewGroup rootContainer;
    protected ViewGroup marqueeContainer;
    protected ViewGroup timerShowyFragmentAssignParentView;
    protected WindowLayer toolboxLayer;
    protected ViewGroup topMenuLayout;
    protected ViewGroup pptContainerViewGroup;
    protected ViewGroup responderButtonContainer;
    protected SkinInflateFactory skinInflateFactory = new SkinInflateFactory();
    protected ActivityResultHelper screenShareHelper;
    protected ActivityResultHelper pipHelper;
    private final List<BasePresenter> presenters = new ArrayList<>();

    @Override
    public LiveRoom getLiveRoom() {
        return liveRoom;
    }

    public void setResponderButtonContainer(ViewGroup container) {
        responderButtonContainer = container;
    }

    /** Joins a view and its presenter; the presenter is subscribed now and destroyed with the room. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void bindVP(BaseView view, BasePresenter presenter) {
        view.setPresenter(presenter);
        presenter.subscribe();
        presenters.add(presenter);
    }

    protected void addFragment(int layoutId, Fragment fragment) {
        getSupportFragmentManager().beginTransaction().add(layoutId, fragment).commitNowAllowingStateLoss();
    }

    protected void showFragment(Fragment fragment) {
        if (fragment == null || !fragment.isAdded()) return;
        getSupportFragmentManager().beginTransaction().show(fragment).commitNowAllowingStateLoss();
    }

    protected void hideFragment(Fragment fragment) {
        if (fragment == null || !fragment.isAdded()) return;
        getSupportFragmentManager().beginTransaction().hide(fragment).commitNowAllowingStateLoss();
    }

    protected void showWindow(BaseWindow window, int windowWidth, int windowHeight) {
        showWindow(window, windowWidth, windowHeight, false);
    }

    /** Places the window's view in toolboxLayer; subclasses decide where. */
    protected abstract void showWindow(BaseWindow window, int windowWidth, int windowHeight, boolean center);

    /** Removes the window from toolboxLayer (and its mask) and destroys it. */
    protected void destroyWindow(BaseWindow window) {
        if (window == null) return;
        if (toolboxLayer != null) toolboxLayer.removeWindow(window);
        window.onDestroy();
    }

    /** Windows that take the user's whole attention dim what is behind them. */
    protected boolean showMaskLayer(BaseWindow window) {
        return false;
    }

    /** Destroys the presenters bound through bindVP; quitRoom also leaves the room. */
    protected void destroyUIElement(boolean quitRoom) {
        for (BasePresenter presenter : presenters) presenter.destroy();
        presenters.clear();
        if (quitRoom && liveRoom != null) liveRoom.quitRoom();
    }

    @Override
    public void onDismissSetting() {
    }

    public void onDismissAnnouncement() {
    }

    @Override
    public void onDismissRollCall(boolean isRollCallSign) {
    }

    @Override
    public void onDismissAnswerer() {
    }

    // chat pad
    /** The room's shared RouterViewModel, as the dialogs opened over the room reach it. */
    public com.baijiayun.liveuibase.viewmodel.RouterViewModel getRouterListener() {
        return new androidx.lifecycle.ViewModelProvider(this).get(com.baijiayun.liveuibase.viewmodel.RouterViewModel.class);
    }
}
