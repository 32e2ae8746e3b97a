package com.baijiayun.livebase.widgets.dialog.preview;

/** The picture the viewer asks to save: its address (http, https or file). */
public class ChatImgSaveModel {
    public final String url;

    public ChatImgSaveModel(String url) {
        this.url = url;
    }
}
