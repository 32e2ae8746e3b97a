package com.baijiayun.liveuibase.utils;

import android.text.TextUtils;
import android.widget.ImageView;

import com.baijiayun.glide.Glide;

/** Image loading shared by the lists and their bindings. */
public class DatabindingUtils {
    /** Loads the picture at url into the view; an empty url clears the view. */
    public static void loadImg(ImageView imageView, String url) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageDrawable(null);
            return;
        }
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }
}
