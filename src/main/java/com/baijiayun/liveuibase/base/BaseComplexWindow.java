/*
 * A window with a title bar (back, title, refresh, exit) over a container whose content the
 * subclass inflates (onCreateContainerView) and fills with fragments. The window is built in the
 * constructor, so what the subclass needs then (router view model, fragment manager) is looked up
 * from the activity on demand rather than kept in fields.
 */
package com.baijiayun.liveuibase.base;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.baijiayun.bjyutils.query.QueryPlus;
import com.baijiayun.livebase.base.BaseViewModelFactory;
import com.baijiayun.liveuibase.R;
import com.baijiayun.liveuibase.viewmodel.RouterViewModel;

public abstract class BaseComplexWindow extends BaseWindow {

    public BaseComplexWindow(Context context, FragmentManager fragmentManager) {
        super(context);
    }

    @Override
    protected View onCreateView(Context context) {
        // The view is inflated without a parent; the host that takes getView sets its layout
        // params.
        View view = LayoutInflater.from(context).inflate(R.layout.bjy_base_complex_window, null);
        // view and $ are set here because BaseWindow assigns them only after onCreateView returns,
        // and the calls below (setBackBtnVisibility, getComplexContainer, subclass queries) need
        // them now.
        this.view = view;
        $ = QueryPlus.with(view);
        ((TextView) view.findViewById(R.id.tv_complex_window_title)).setText(getDefaultWindowTitle());
        view.findViewById(R.id.iv_complex_window_refresh).setVisibility(isShowRefreshBtn() ? View.VISIBLE : View.GONE);
        setBackBtnVisibility(isShowBackBtn() ? View.VISIBLE : View.GONE);
        // The container is filled before the listeners and initView, so their lookups find its
        // views. All these hooks run inside BaseWindow's constructor, before a subclass's own
        // field initializers have run.
        onCreateContainerView(context);
        setExitListener();
        setBackListener();
        initView();
        return view;
    }

    protected ViewGroup getComplexContainer() {
        // The container is looked up on each call; onCreateContainerView inflates into it.
        return view.findViewById(R.id.fl_complex_window_container);
    }

    protected RouterViewModel getMRouterViewModel() {
        // The provider is keyed on the activity, so it returns the same RouterViewModel instance
        // as LiveRoomActivity and BasePadFragment; the cast throws if context is not a
        // FragmentActivity.
        return new ViewModelProvider((FragmentActivity) context, new BaseViewModelFactory<>(RouterViewModel::new)).get(RouterViewModel.class);
    }

    protected FragmentManager getMFragmentManager() {
        return ((FragmentActivity) context).getSupportFragmentManager();
    }

    protected boolean isLiveEE() {
        return getMRouterViewModel().isLiveEE();
    }

    protected boolean isPortrait() {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    protected void setBackBtnVisibility(int visibility) {
        view.findViewById(R.id.iv_complex_window_back).setVisibility(visibility);
    }

    protected void setTitle(int resId) {
        ((TextView) view.findViewById(R.id.tv_complex_window_title)).setText(resId);
    }

    protected void showFragment(Fragment fragment) {
        // replace drops whatever fragment the container held. commitAllowingStateLoss runs even
        // after state is saved, and the commit is carried out later, not before this returns.
        getMFragmentManager().beginTransaction().replace(R.id.fl_complex_window_container, fragment).commitAllowingStateLoss();
    }

    protected void removeFragment(Fragment fragment) {
        // A null fragment is ignored.
        if (fragment != null) getMFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
    }

    protected abstract void setExitListener();

    protected abstract void setBackListener();

    protected abstract String getDefaultWindowTitle();

    protected abstract void onCreateContainerView(Context context);

    /**
     * This is called last in onCreateView, once the title bar, the container and the listeners are
     * set up.
     */
    protected abstract void initView();

    protected abstract boolean isShowRefreshBtn();

    protected abstract boolean isShowBackBtn();
}
