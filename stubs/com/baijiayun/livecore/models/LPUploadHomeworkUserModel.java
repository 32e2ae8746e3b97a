/*
 * Stand-in for the live SDK's user data sent with a homework request.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livebase.models.imodels.IUserModel;

public class LPUploadHomeworkUserModel {
    public String userId;
    public String number;
    public String name;

    public static LPUploadHomeworkUserModel copyData(IUserModel user) {
        LPUploadHomeworkUserModel model = new LPUploadHomeworkUserModel();
        model.userId = user.getUserId();
        model.number = user.getNumber();
        model.name = user.getName();
        return model;
    }
}
