package com.baijiayun.groupclassui.model;

/**
 * Asks the container to close one small-blackboard window: its task id and page layer (the owner's
 * user number); isPublishToAll tells a window of a task sent to everyone.
 */
public class SbbCloseWindowEvent {
    public String id;
    public String layer;
    public boolean isPublishToAll;

    public SbbCloseWindowEvent(String id, String layer, boolean isPublishToAll) {
        this.id = id;
        this.layer = layer;
        this.isPublishToAll = isPublishToAll;
    }
}
