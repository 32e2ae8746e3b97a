/*
 * Ties the view's alpha to its enabled state: 1 when enabled and 0.4 when disabled. The
 * constructor sets it from the inflated state, and every setEnabled call resets it, replacing any
 * alpha set elsewhere.
 */
package com.baijiayun.livebase.widgets.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that shows its state: while disabled it is drawn faded.
 */
public class StateTextView extends AppCompatTextView {

    private static final float DISABLED_ALPHA = 0.4f;

    public StateTextView(Context context) {
        this(context, null);
    }

    public StateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAlpha(isEnabled() ? 1f : DISABLED_ALPHA);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : DISABLED_ALPHA);
    }
}
