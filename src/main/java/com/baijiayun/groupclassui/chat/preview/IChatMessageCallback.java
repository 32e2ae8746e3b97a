/*
 * Implemented by the screen that hosts the chat: opens the picture viewer on a chat image.
 */
package com.baijiayun.groupclassui.chat.preview;

import java.util.List;

public interface IChatMessageCallback {
    /** Shows the chat's pictures, starting at position. */
    void displayImage(List<String> imgList, int position);
}
