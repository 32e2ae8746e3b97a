/*
 * Stand-in for the live SDK's quoted message: the quoted message's id and text.
 */
package com.baijiayun.livecore.models;

public class LPMessageReferenceModel {
    public String id;
    public String content;

    // chat pad
    /** Who sent the quoted message. */
    public com.baijiayun.livebase.models.imodels.IUserModel from;
}
