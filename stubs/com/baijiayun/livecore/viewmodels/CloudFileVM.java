/*
 * Stand-in for the live SDK's cloud drive view model: the teacher's stored files.
 */
package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livecore.context.LiveRoom;

public class CloudFileVM {
    private final LiveRoom room;

    public CloudFileVM(LiveRoom room) {
        this.room = room;
    }

    public void deleteCloudFile(String fileId) {
        room.getServer().docs().deleteCloudFile(room.getCurrentUser().getUserId(), fileId);
    }
}
