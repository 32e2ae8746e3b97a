/*
 * A user in a live room as the screens read it: ids, name, role, the client end and the group.
 */
package com.baijiayun.livebase.models.imodels;

import com.baijiayun.livebase.context.LPConstants;

public interface IUserModel {
    String getUserId();

    String getNumber();

    String getName();

    String getAvatar();

    LPConstants.LPUserType getType();

    LPConstants.LPEndType getEndType();

    /** The id of the user's group, 0 when the user is in none. */
    int getGroup();

    /** The user a stream item is about; the active-user streams carry the user models themselves. */
    default IUserModel getUser() {
        return this;
    }
}
