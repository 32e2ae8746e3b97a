/*
 * The common part of the chat picture targets: the view is sized to the picture scaled down to
 * fit maxWidth x maxHeight dp with its aspect ratio kept; a failed load shows the error drawable.
 */
package com.baijiayun.liveuibase.widgets.chat;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.baijiayun.bjyutils.kt.UtilsKt;
import com.bumptech.glide.request.target.CustomViewTarget;

abstract class CropTarget<Z> extends CustomViewTarget<ImageView, Z> {
    private final int maxWidth;
    private final int maxHeight;

    CropTarget(ImageView view, int maxWidth, int maxHeight) {
        super(view);
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    void fitView(int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null || width <= 0 || height <= 0) return;
        float scale = Math.min(1f, Math.min((float) UtilsKt.getDp(maxWidth) / width, (float) UtilsKt.getDp(maxHeight) / height));
        params.width = Math.round(width * scale);
        params.height = Math.round(height * scale);
        view.setLayoutParams(params);
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        view.setImageDrawable(errorDrawable);
    }

    @Override
    protected void onResourceCleared(@Nullable Drawable placeholder) {
        view.setImageDrawable(placeholder);
    }
}
