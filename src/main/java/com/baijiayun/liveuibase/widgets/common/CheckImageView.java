/*
 * An ImageView with a second checked state (attr bjlive_state_checked_img) besides selected, so a
 * state-list background can tell three looks apart.
 */
package com.baijiayun.liveuibase.widgets.common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.baijiayun.liveuibase.R;

public class CheckImageView extends AppCompatImageView {
    private static final int[] STATE_CHECKED = {R.attr.bjlive_state_checked_img};
    private boolean stateChecked;

    public CheckImageView(Context context) {
        super(context);
    }

    public CheckImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Refreshes only when the value really changes. refreshDrawableState makes the view call
     * onCreateDrawableState again and reapply its state-list drawables.
     */
    public void setStateChecked(boolean checked) {
        if (stateChecked == checked) return;
        stateChecked = checked;
        refreshDrawableState();
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asks super for one extra slot, which mergeDrawableStates fills with the checked attr
        // when it is set.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (stateChecked) mergeDrawableStates(state, STATE_CHECKED);
        return state;
    }
}
