/*
 * Stand-in for the BJY utility library's StateListDrawableBuilder: collects a drawable per view
 * state and builds the StateListDrawable that shows them.
 */
package com.baijiayun.bjyutils.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class StateListDrawableBuilder {
    private Drawable normal, selected, pressed, disabled;
    private int[][] states;
    private Drawable[] drawables;

    public StateListDrawableBuilder normal(Drawable drawable) {
        normal = drawable;
        return this;
    }

    public StateListDrawableBuilder selected(Drawable drawable) {
        selected = drawable;
        return this;
    }

    public StateListDrawableBuilder pressed(Drawable drawable) {
        pressed = drawable;
        return this;
    }

    public StateListDrawableBuilder disabled(Drawable drawable) {
        disabled = drawable;
        return this;
    }

    /** One drawable per state set, matched in the order given. */
    public StateListDrawableBuilder multiState(int[][] states, Drawable[] drawables) {
        this.states = states;
        this.drawables = drawables;
        return this;
    }

    public StateListDrawable build() {
        StateListDrawable drawable = new StateListDrawable();
        if (disabled != null) drawable.addState(new int[]{-android.R.attr.state_enabled}, disabled);
        if (pressed != null) drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        if (selected != null) drawable.addState(new int[]{android.R.attr.state_selected}, selected);
        if (normal != null) drawable.addState(new int[]{}, normal);
        return drawable;
    }

    public StateListDrawable multiBuild() {
        StateListDrawable drawable = new StateListDrawable();
        for (int i = 0; i < states.length && i < drawables.length; i++) {
            drawable.addState(states[i], drawables[i]);
        }
        return drawable;
    }
}
