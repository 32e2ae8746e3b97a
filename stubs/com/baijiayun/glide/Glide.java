/*
 * Stand-in for the BJY SDK's repackaged Glide (com.baijiayun.glide): hands on to the served Glide
 * (com.bumptech.glide), whose request manager does the loading.
 */
package com.baijiayun.glide;

import android.content.Context;

import com.bumptech.glide.RequestManager;

public final class Glide {
    private Glide() {
    }

    public static RequestManager with(Context context) {
        return com.bumptech.glide.Glide.with(context);
    }
}
