/*
 * Builds a scrolling column of check boxes over a container, one per student in the room's online
 * list at the time createView runs, and keeps the checked students in selectUsers. Each box
 * change, by touch or through setSelectList, updates that list and hands the listener a copy.
 * boxes and students share indices, which setSelectList relies on. destroy takes away the view and
 * boxes but keeps the students and the selection.
 */
package com.baijiayun.groupclassui.window.toolbox.smallblackboard;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.livebase.models.LPUserModel;
import com.baijiayun.livebase.models.imodels.IUserModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The teacher's student picker of a small-blackboard task, laid over the window's content: one
 * check box per student in the room; every change reports the selection to the listener.
 */
public class SbbStudentSelectView {
    public interface OnSelectListener {
        void onSelect(List<IUserModel> userModelList);
    }

    private final IRouter iRouter;
    private final ViewGroup container;
    private ScrollView view;
    private final List<IUserModel> selectUsers = new ArrayList<>();
    private final List<CheckBox> boxes = new ArrayList<>();
    private final List<LPUserModel> students = new ArrayList<>();
    private OnSelectListener selectListener;

    public SbbStudentSelectView(IRouter iRouter, ViewGroup container) {
        this.iRouter = iRouter;
        this.container = container;
    }

    public void setSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void createView() {
        // Removing any earlier view first stops a second createView from stacking two pickers, and
        // leaves boxes holding only the new boxes.
        destroy();
        students.clear();
        selectUsers.clear();
        // The student list is a snapshot: students who join later get no box until createView runs
        // again.
        students.addAll(iRouter.getLiveRoom().getOnlineUserVM().getStudentList());
        view = new ScrollView(container.getContext());
        view.setBackgroundColor(Color.WHITE);
        LinearLayout list = new LinearLayout(container.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        if (students.isEmpty()) {
            TextView empty = new TextView(container.getContext());
            empty.setText(R.string.sbb_select_empty);
            list.addView(empty);
        }
        for (LPUserModel student : students) {
            CheckBox box = new CheckBox(container.getContext());
            box.setText(student.getName());
            box.setOnCheckedChangeListener((b, checked) -> {
                // Removing before adding keeps each student in the list at most once, in the order
                // their boxes were checked.
                selectUsers.remove(student);
                if (checked) selectUsers.add(student);
                if (selectListener != null) selectListener.onSelect(getSelectUsers());
            });
            boxes.add(box);
            list.addView(box);
        }
        view.addView(list);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Checks the given users (matched by number) and unchecks the others. */
    public void setSelectList(List<IUserModel> users) {
        // After destroy, boxes is empty, so this changes nothing. A box whose state changes fires
        // its listener, so the listener hears once per changed box.
        for (int i = 0; i < boxes.size(); i++) {
            boolean checked = false;
            for (IUserModel user : users) {
                // Matches by user number, so a user given here as a different object still checks
                // the right box.
                if (user.getNumber().equals(students.get(i).getNumber())) checked = true;
            }
            boxes.get(i).setChecked(checked);
        }
    }

    public List<IUserModel> getSelectUsers() {
        // A copy, so a listener that keeps it is not changed by later checks.
        return new ArrayList<>(selectUsers);
    }

    public void destroy() {
        if (view != null) container.removeView(view);
        view = null;
        boxes.clear();
    }
}
