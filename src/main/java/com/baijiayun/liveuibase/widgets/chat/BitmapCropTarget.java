/*
 * Loads a still chat picture into its ImageView, sized to fit maxWidth x maxHeight dp.
 */
package com.baijiayun.liveuibase.widgets.chat;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.transition.Transition;

public class BitmapCropTarget extends CropTarget<Bitmap> {

    public BitmapCropTarget(ImageView view, int maxWidth, int maxHeight) {
        super(view, maxWidth, maxHeight);
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        fitView(resource.getWidth(), resource.getHeight());
        view.setImageBitmap(resource);
    }
}
