/*
 * The classroom's backdrop: the room's background picture (its URL from the room settings) over
 * the background colour the screen sets; without a URL only the colour shows.
 */
package com.baijiayun.groupclassui.container;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baijiayun.glide.Glide;

public class RoomBackgroundContainer extends FrameLayout {
    private final ImageView background;

    public RoomBackgroundContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        background = new ImageView(context);
        background.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(background, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setBgUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            background.setImageDrawable(null);
        } else {
            Glide.with(getContext()).load(url).into(background);
        }
    }
}
