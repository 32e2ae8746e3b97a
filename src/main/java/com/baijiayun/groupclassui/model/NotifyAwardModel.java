/*
 * Holds the data for one award notification: the user concerned, an award type and count, an int
 * array locating where the notification ends, a mode key, and an award-all flag. Each constructor
 * fills a different subset of these public fields; the ones taking a mode key always set awardType
 * to 1, and any field a constructor leaves out keeps its Java default (0, false or null).
 */
package com.baijiayun.groupclassui.model;

import com.baijiayun.livebase.models.imodels.IUserModel;

public class NotifyAwardModel {
    public IUserModel userModel;
    public int awardType;
    public int awardCount;
    public int[] endPointLocation;
    public String awardModeKey;
    public boolean isAwardAllActive = false;

    public NotifyAwardModel(int awardType, IUserModel userModel, int awardCount, int[] endPointLocation) {
        this.userModel = userModel;
        this.awardType = awardType;
        this.awardCount = awardCount;
        this.endPointLocation = endPointLocation;
    }

    /**
     * awardCount is not set here, so it stays 0 and awardModeKey stays null.
     */
    public NotifyAwardModel(int awardType, IUserModel userModel, int[] endPointLocation) {
        this.userModel = userModel;
        this.endPointLocation = endPointLocation;
        this.awardType = awardType;
    }

    public NotifyAwardModel(IUserModel userModel, int awardCount, int[] endPointLocation, String awardModeKey) {
        this.userModel = userModel;
        this.awardType = 1;
        this.awardCount = awardCount;
        this.endPointLocation = endPointLocation;
        this.awardModeKey = awardModeKey;
    }

    /**
     * awardCount stays 0 here; the award-all flag and the mode key carry the meaning instead.
     */
    public NotifyAwardModel(IUserModel userModel, boolean isAwardAllActive, int[] endPointLocation, String awardModeKey) {
        this.userModel = userModel;
        this.isAwardAllActive = isAwardAllActive;
        this.endPointLocation = endPointLocation;
        this.awardType = 1;
        this.awardModeKey = awardModeKey;
    }

    /**
     * Only the flag is set, so userModel, endPointLocation and awardModeKey are null and awardType
     * is 0; readers must not assume a user is present.
     */
    public NotifyAwardModel(boolean isAwardAllActive) {
        this.isAwardAllActive = isAwardAllActive;
    }
}
