package com.baijiayun.liveuibase.toolbox;

import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.models.LPUserModel;
import com.baijiayun.livecore.server.RoomConfig;
import com.baijiayun.livecore.server.RoomServer;

/** The room the toolbox tests load: a teacher's and two students' join codes. */
public final class ToolboxRooms {
    private ToolboxRooms() {
    }

    public static RoomServer load() {
        RoomConfig config = new RoomConfig();
        config.classStarted = true;
        config.joinCodes.add(new RoomConfig.JoinCode("teacher", LPConstants.LPUserType.Teacher));
        config.joinCodes.add(new RoomConfig.JoinCode("lily", LPConstants.LPUserType.Student));
        config.joinCodes.add(new RoomConfig.JoinCode("tom", LPConstants.LPUserType.Student));
        return RoomServer.load(config);
    }

    /** A student already in the room, without a client here. */
    public static LPUserModel student(RoomServer server, String number, String name) {
        return server.userJoin(new LPUserModel(number, number, name, LPConstants.LPUserType.Student));
    }
}
