/*
 * Stand-in for the live SDK's homework entry: a file a student handed in.
 */
package com.baijiayun.livecore.models;

public class LPHomeworkModel {
    public String homeworkId;
    public String name;
    public String ext;
    public String userNumber;
    public String userName;
}
