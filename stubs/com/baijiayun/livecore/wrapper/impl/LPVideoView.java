/*
 * Stand-in for the live SDK's video view. A player is a device/renderer: this view draws no video,
 * only a plain dark tile with a line saying whose stream it shows (or that none plays), and keeps
 * the aspect ratio and overlay order it was given.
 */
package com.baijiayun.livecore.wrapper.impl;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baijiayun.livebase.context.LPConstants;

public class LPVideoView extends FrameLayout {
    private final TextView label;
    private LPConstants.LPAspectRatio aspectRatio = LPConstants.LPAspectRatio.Fit;
    private boolean mediaOverlay;

    public LPVideoView(Context context) {
        this(context, null);
    }

    public LPVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0x26, 0x2B, 0x33));
        label = new TextView(context);
        label.setTextColor(Color.rgb(0xE6, 0xE9, 0xEE));
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** What the tile shows: the stream's description, or null when nothing plays. */
    public void show(String stream) {
        label.setText(stream == null ? "" : stream);
    }

    public CharSequence getShown() {
        return label.getText();
    }

    public void setAspectRatio(LPConstants.LPAspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setZOrderMediaOverlay(boolean overlay) {
        mediaOverlay = overlay;
    }
}
