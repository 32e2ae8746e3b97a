/*
 * Stand-in for the repackaged Glide's SimpleTarget: a served-Glide SimpleTarget that hands the
 * loaded resource to onResourceReady with this package's Transition type.
 */
package com.baijiayun.glide.request.target;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baijiayun.glide.request.transition.Transition;

public abstract class SimpleTarget<Z> extends com.bumptech.glide.request.target.SimpleTarget<Z> implements Target<Z> {

    public abstract void onResourceReady(@NonNull Z resource, @Nullable Transition<? super Z> transition);

    @Override
    public final void onResourceReady(@NonNull Z resource,
                                      @Nullable com.bumptech.glide.request.transition.Transition<? super Z> transition) {
        onResourceReady(resource, transition == null ? null : (Transition<Z>) transition::transition);
    }
}
