/*
 * Stand-in for the live SDK's launch callback: progress steps while entering, then the room or
 * the reason it could not be entered. All three arrive on the main thread.
 */
package com.baijiayun.livecore.listener;

import com.baijiayun.livebase.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;

public interface LPLaunchListener {
    void onLaunchSteps(int step, int totalStep);

    void onLaunchError(LPError error);

    void onLaunchSuccess(LiveRoom liveRoom);
}
