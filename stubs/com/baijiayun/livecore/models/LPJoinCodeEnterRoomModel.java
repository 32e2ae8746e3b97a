/*
 * Stand-in for the live SDK's join-code entry model: the code a user was given (the room file maps
 * it to a role) and the name and avatar the user enters with.
 */
package com.baijiayun.livecore.models;

import java.io.Serializable;

public class LPJoinCodeEnterRoomModel implements Serializable {
    public String joinCode;
    public String userName;
    public String userAvatar;

    public LPJoinCodeEnterRoomModel(String joinCode, String userName) {
        this(joinCode, userName, null);
    }

    public LPJoinCodeEnterRoomModel(String joinCode, String userName, String userAvatar) {
        this.joinCode = joinCode;
        this.userName = userName;
        this.userAvatar = userAvatar;
    }
}
