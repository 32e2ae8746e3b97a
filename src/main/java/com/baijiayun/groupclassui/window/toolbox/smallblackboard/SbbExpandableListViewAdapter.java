/*
 * Backs a two-group expandable list with two lists of submission states, which setData fills.
 * Group position 0 reads the on-stage list and every other position reads the off-stage one, all
 * through group(), so counts, children and rows come from the same pair of lists. Each header
 * shows its group's size. Child rows are plain text views that row() builds or reuses, coloured by
 * submission state.
 */
package com.baijiayun.groupclassui.window.toolbox.smallblackboard;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.model.SbbStatusModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The teacher's submission list of a small-blackboard task: group 0 the on-stage users, group 1
 * the off-stage users; each row shows the user's name and whether the page is being written,
 * submitted or read.
 */
public class SbbExpandableListViewAdapter extends BaseExpandableListAdapter {
    private List<SbbStatusModel> onSeat = new ArrayList<>();
    private List<SbbStatusModel> downSeat = new ArrayList<>();

    /**
     * Keeps the caller's lists themselves rather than copies, so both must be non-null. Later
     * changes to them show once the list is refreshed again.
     */
    public void setData(List<SbbStatusModel> onSeatList, List<SbbStatusModel> downSeatList) {
        onSeat = onSeatList;
        downSeat = downSeatList;
        notifyDataSetChanged();
    }

    /**
     * The number of on-stage users, which is the size of group 0.
     */
    public int getActiveGroupCount() {
        return onSeat.size();
    }

    private List<SbbStatusModel> group(int groupPosition) {
        return groupPosition == 0 ? onSeat : downSeat;
    }

    @Override
    public int getGroupCount() {
        // Fixed at two, so both headers show even when a list is empty.
        return 2;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return group(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return group(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return group(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, since each group's first child is 0, which is why
        // hasStableIds answers false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView tv = row(convertView, parent);
        // The header string is formatted with the group's size, so an on-stage list of 3 gives the
        // on-stage text filled in with 3.
        tv.setText(parent.getContext().getString(groupPosition == 0 ? R.string.sbb_on_seat : R.string.sbb_down_seat, getChildrenCount(groupPosition)));
        tv.setTextColor(Color.GRAY);
        return tv;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView tv = row(convertView, parent);
        SbbStatusModel model = group(groupPosition).get(childPosition);
        // A null or any other status falls through to the writing text. Only COMMIT gets the blue
        // colour below.
        int status = model.sbbStatus == SbbStatusModel.SbbStatus.COMMIT ? R.string.sbb_status_commit
                : model.sbbStatus == SbbStatusModel.SbbStatus.READ ? R.string.sbb_status_read : R.string.sbb_status_normal;
        tv.setText(model.user.getName() + "  " + parent.getContext().getString(status));
        tv.setTextColor(model.sbbStatus == SbbStatusModel.SbbStatus.COMMIT ? Color.rgb(0x1E, 0x88, 0xE5) : Color.DKGRAY);
        return tv;
    }

    private TextView row(View convertView, ViewGroup parent) {
        // Reuses the recycled row when it is already a text view, keeping its padding.
        if (convertView instanceof TextView) return (TextView) convertView;
        TextView tv = new TextView(parent.getContext());
        // Padding is 6 dp in pixels with the left side tripled: at density 2 that is 12 px, and 36
        // px on the left to indent the rows.
        int pad = (int) (6 * parent.getResources().getDisplayMetrics().density);
        tv.setPadding(pad * 3, pad, pad, pad);
        return tv;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
