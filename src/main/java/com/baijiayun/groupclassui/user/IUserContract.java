package com.baijiayun.groupclassui.user;

import com.baijiayun.livebase.models.imodels.IUserModel;

/**
 * The actions a row of the users lists asks of the list that shows it.
 */
public interface IUserContract {

    void upOrDownSeatContainer(IUserModel userModel, boolean isUp);

    void forbidChat(IUserModel userModel);

    void unForbidChat(IUserModel userModel);

    void kickUserOut(IUserModel userModel);
}
