/*
 * Stand-in for the repackaged Glide's DiskCacheStrategy: the served Glide's strategies.
 */
package com.baijiayun.glide.load.engine;

public final class DiskCacheStrategy {
    public static final com.bumptech.glide.load.engine.DiskCacheStrategy RESOURCE =
            com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE;

    private DiskCacheStrategy() {
    }
}
