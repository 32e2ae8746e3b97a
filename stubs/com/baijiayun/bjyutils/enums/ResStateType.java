/*
 * Stand-in for the BJY utility library's ResStateType: the view state a two-colour
 * ColorStateList switches on (see DisplayUtils.getColorStateList).
 */
package com.baijiayun.bjyutils.enums;

public enum ResStateType {
    selected(android.R.attr.state_selected);

    public final int stateAttr;

    ResStateType(int stateAttr) {
        this.stateAttr = stateAttr;
    }
}
