/*
 * Stand-in for the video player SDK's global settings. Only the picture-in-picture switch is kept:
 * the host turns it on, and PiPHelper turns it off when the user declines the overlay permission.
 */
package com.baijiayun;

public final class BJYPlayerSDK {
    /**
     * Whether the player may move into a floating window when its activity stops.
     */
    public static boolean supportPiP = true;

    private BJYPlayerSDK() {
    }
}
