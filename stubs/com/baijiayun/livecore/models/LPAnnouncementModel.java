/*
 * Stand-in for the live SDK's room announcement: its text and the link it opens (may be empty).
 */
package com.baijiayun.livecore.models;

public class LPAnnouncementModel {
    public final String content;
    public final String link;

    public LPAnnouncementModel(String content, String link) {
        this.content = content == null ? "" : content;
        this.link = link == null ? "" : link;
    }
}
