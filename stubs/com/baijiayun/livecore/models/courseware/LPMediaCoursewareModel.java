/*
 * Stand-in for the live SDK's media courseware (an audio or video file of the room): its id, name
 * and the video it plays (file id, length in seconds).
 */
package com.baijiayun.livecore.models.courseware;

public class LPMediaCoursewareModel {
    public String id;
    public String name;
    public VideoInfo videoInfo = new VideoInfo();

    public static class VideoInfo {
        public String fid;
        public int duration;
    }

    public LPMediaCoursewareModel() {
    }

    public LPMediaCoursewareModel(String id, String name, String fid, int duration) {
        this.id = id;
        this.name = name;
        videoInfo.fid = fid;
        videoInfo.duration = duration;
    }
}
