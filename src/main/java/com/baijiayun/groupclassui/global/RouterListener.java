package com.baijiayun.groupclassui.global;

import androidx.lifecycle.Lifecycle;

import com.baijiayun.groupclassui.window.IRoomStatusListener;
import com.baijiayun.livebase.models.LPUserModel;
import com.baijiayun.livecore.models.LPRedPacketModel;

/**
 * What the group class activity offers its panels: the router, its lifecycle, room status
 * reports, and the callbacks of the group class's own dialogs.
 */
public interface RouterListener extends com.baijiayun.liveuibase.base.RouterListener {

    IRouter getRouter();

    Lifecycle getLifecycle();

    /** Registers the listener; while the room is active it is told so at once. */
    void addRoomStatusListener(IRoomStatusListener roomStatusListener);

    void removeRoomStatusListener(IRoomStatusListener roomStatusListener);

    void inviteToSpeak(LPUserModel userModel);

    void switchRedPacketUI(boolean isShow, LPRedPacketModel lpRedPacketModel);

    void onDismissRedPacketPublish();

    void onRepublishRedPacket();

    void onDismissAnnouncement();

    void onDismissQAInteractive();

    void onDismissAdminTimer();

    void transferToCourseware(String path);
}
