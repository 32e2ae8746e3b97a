/*
 * Stand-in for the player SDK's display ratios. The ordinal is what the bjy_aspect_ratio
 * attribute stores (see videoplayer_attrs.xml).
 */
package com.baijiayun.videoplayer.render;

public enum AspectRatio {
    AspectRatio_16_9, AspectRatio_4_3, AspectRatio_FIT_PARENT, AspectRatio_FILL_PARENT, AspectRatio_MATCH_PARENT
}
