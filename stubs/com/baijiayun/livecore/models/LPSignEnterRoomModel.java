/*
 * Stand-in for the live SDK's signed entry model: a room id, the user entering (with the role
 * the partner's server chose) and the sign that partner's server computed for them.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livebase.models.LPUserModel;

import java.io.Serializable;

public class LPSignEnterRoomModel implements Serializable {
    public long roomId;
    public LPUserModel user;
    public String sign;

    public LPSignEnterRoomModel(long roomId, LPUserModel user, String sign) {
        this.roomId = roomId;
        this.user = user;
        this.sign = sign;
    }
}
