/*
 * Stand-in for the live SDK's user-entered notice.
 */
package com.baijiayun.livecore.models.imodels;

import com.baijiayun.livebase.models.imodels.IUserModel;

public interface IUserInModel {
    IUserModel getUser();
}
