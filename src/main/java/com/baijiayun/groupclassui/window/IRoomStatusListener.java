package com.baijiayun.groupclassui.window;

/**
 * Told when the room becomes active (entered, reconnected) or inactive.
 */
public interface IRoomStatusListener {

    /** Returns whether the listener took the report as a change of its state. */
    boolean onRoomStatusChange(boolean isActive);
}
