/*
 * The cloud recording's state as the left menu shows it, read from the status number the room
 * sends (1 recording, 2 paused, anything else stopped).
 */
package com.baijiayun.groupclassui.window.bottommenu;

import com.baijiayun.livecore.models.LPCloudRecordModel;

public enum CloudRecordStatus {
    Stopped, Recording, Paused;

    public static CloudRecordStatus getCloudRecordStatus(LPCloudRecordModel.LPRecordValueModel model) {
        if (model == null) return Stopped;
        return model.status == 1 ? Recording : model.status == 2 ? Paused : Stopped;
    }
}
