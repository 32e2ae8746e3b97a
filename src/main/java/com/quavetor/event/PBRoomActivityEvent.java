/*
 * Event that carries one isFinish flag, fixed at construction and read through its getter.
 */
package com.quavetor.event;

public class PBRoomActivityEvent {
    private boolean isFinish = false;

    public PBRoomActivityEvent(boolean isFinish) {
        this.isFinish = isFinish;
    }

    public boolean isFinish() {
        return isFinish;
    }
}
