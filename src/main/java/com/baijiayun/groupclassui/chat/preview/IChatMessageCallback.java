package com.baijiayun.groupclassui.chat.preview;

import java.util.List;

/**
 * Implemented by the room activity: shows the chat's images full screen, starting at position.
 */
public interface IChatMessageCallback {
    void displayImage(List<String> imgList, int position);
}
