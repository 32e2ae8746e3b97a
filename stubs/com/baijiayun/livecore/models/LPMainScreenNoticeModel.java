/*
 * Stand-in for the live SDK's main-screen notice: a text an admin scrolls across the slides, with
 * its colours (#RRGGBB), transparencies (0-100), font size, link and roll interval in seconds.
 */
package com.baijiayun.livecore.models;

public class LPMainScreenNoticeModel {
    public String content;
    public String link = "";
    public String fontColor = "#FFFFFF";
    public String bgColor = "#000000";
    public int fontSize = 14;
    public int fontTransparency = 100;
    public int bgTransparency = 50;
    public int rollInterval = 10;

    public LPMainScreenNoticeModel(String content) {
        this.content = content;
    }
}
