/*
 * Stand-in for the repackaged Glide's CircleCrop: the served Glide's circle crop.
 */
package com.baijiayun.glide.load.resource.bitmap;

public class CircleCrop extends com.bumptech.glide.load.resource.bitmap.CircleCrop {
}
