/*
 * Loads an animated chat picture into its ImageView, sized to fit maxWidth x maxHeight dp, and
 * plays it.
 */
package com.baijiayun.liveuibase.widgets.chat;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.transition.Transition;

public class GifCropTarget extends CropTarget<GifDrawable> {

    public GifCropTarget(ImageView view, int maxWidth, int maxHeight) {
        super(view, maxWidth, maxHeight);
    }

    @Override
    public void onResourceReady(@NonNull GifDrawable resource, @Nullable Transition<? super GifDrawable> transition) {
        fitView(resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
        view.setImageDrawable(resource);
        resource.start();
    }
}
