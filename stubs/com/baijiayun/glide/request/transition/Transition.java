/*
 * Stand-in for the repackaged Glide's Transition: the served Glide's Transition under this name.
 */
package com.baijiayun.glide.request.transition;

public interface Transition<R> extends com.bumptech.glide.request.transition.Transition<R> {
}
