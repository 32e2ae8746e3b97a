/*
 * Stand-in for the repackaged Glide's Target: the served Glide's Target under this name.
 */
package com.baijiayun.glide.request.target;

public interface Target<R> extends com.bumptech.glide.request.target.Target<R> {
}
