/*
 * Stand-in for the live SDK's room error callback, for errors after entry.
 */
package com.baijiayun.livecore.listener;

import com.baijiayun.livebase.context.LPError;

public interface OnLiveRoomListener {
    void onError(LPError error);
}
