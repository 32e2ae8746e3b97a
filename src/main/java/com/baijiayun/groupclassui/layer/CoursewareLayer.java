/*
 * Hosts the courseware management fragment inside this layer and shows or hides both the fragment
 * and the layer in response to the router's CoursewareManageEnable boolean events. The
 * subscription is made when the base class reports a change to connected and is held in the
 * inherited compositeDisposable. The fragment is created once and added into this view's id on
 * first show, then hidden rather than removed, so later shows reuse the same instance.
 */
package com.baijiayun.groupclassui.layer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.window.coursewaremanage.CourseManageWindow;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class CoursewareLayer extends BaseLayerOfProfessionalClass {

    private CourseManageWindow courseManageWindow;

    public CoursewareLayer(Context context) {
        super(context);
    }

    public CoursewareLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoursewareLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CoursewareLayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onRoomStatusChange(boolean connect) {
        boolean changed = super.onRoomStatusChange(connect);
        if (changed) {
            if (connect) {
                subscribe();
            }
        }
        return changed;
    }

    private void subscribe() {
        // ofType drops any non-Boolean value posted on this subject.
        compositeDisposable.add(router
                .getSubjectByKey(EventKey.CoursewareManageEnable)
                .ofType(Boolean.class)
                .subscribe(show -> {
                    if (show) {
                        showCoursewareWindow();
                        setVisibility(VISIBLE);
                        VdsAgent.onSetViewVisibility((View) this, VISIBLE);
                    } else {
                        hideCoursewareWindow();
                        setVisibility(GONE);
                        VdsAgent.onSetViewVisibility((View) this, GONE);
                    }
                }));

    }

    private void showCoursewareWindow() {
        if (null == courseManageWindow) {
            courseManageWindow = new CourseManageWindow();
        }
        // The cast requires the layer's context to be an AppCompatActivity, or it throws
        // ClassCastException.
        FragmentTransaction fragmentTransaction = ((AppCompatActivity) getContext()).getSupportFragmentManager().beginTransaction();
        if (!courseManageWindow.isAdded()) {
            // A fragment container needs an id, so one is generated when the layer has none,
            // making the add target this view.
            if (getId() == NO_ID)
                setId(View.generateViewId());
            int id = getId();
            VdsAgent.onFragmentTransactionAdd(fragmentTransaction, id, courseManageWindow,
                    fragmentTransaction.add(id, courseManageWindow));
        }
        // A fragment hidden earlier is shown again instead of being added twice.
        if (courseManageWindow.isHidden()) {
            VdsAgent.onFragmentShow(fragmentTransaction, courseManageWindow,
                    fragmentTransaction.show(courseManageWindow));
        }
        // Allowing state loss avoids an exception when the event arrives after the activity saved
        // its state.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void hideCoursewareWindow() {
        FragmentTransaction fragmentTransaction = ((AppCompatActivity) getContext()).getSupportFragmentManager().beginTransaction();
        // Hides only a visible fragment; otherwise an empty transaction is committed.
        if (courseManageWindow != null && courseManageWindow.isVisible()) {
            fragmentTransaction.hide(courseManageWindow);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        if (courseManageWindow != null) {
            // The fragment window is removed from the fragment manager and nulled before base
            // teardown, so a later show builds a new one.
            ((AppCompatActivity) getContext()).getSupportFragmentManager().beginTransaction()
                    .remove(courseManageWindow).commitAllowingStateLoss();
        }
        courseManageWindow = null;
        super.onDestroy();
    }
}
