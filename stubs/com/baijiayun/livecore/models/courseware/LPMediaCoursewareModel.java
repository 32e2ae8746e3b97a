/*
 * Stand-in for the live SDK's media courseware (an audio or video file of the room).
 */
package com.baijiayun.livecore.models.courseware;

public class LPMediaCoursewareModel {
    public String id;
    public String name;
}
