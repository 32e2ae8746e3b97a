/*
 * Stand-in for the repackaged Glide's RequestOptions: the served Glide's request options, under
 * this name, so its builder methods return this type.
 */
package com.baijiayun.glide.request;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.BaseRequestOptions;

public class RequestOptions extends BaseRequestOptions<RequestOptions> {

    public static RequestOptions bitmapTransform(Transformation<Bitmap> transformation) {
        return new RequestOptions().transform(transformation);
    }
}
