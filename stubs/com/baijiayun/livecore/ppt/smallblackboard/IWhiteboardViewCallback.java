/*
 * Stand-in for the live SDK's small-blackboard page callback: a page's whiteboard view made or
 * dropped, a tap on a page, and the page shown.
 */
package com.baijiayun.livecore.ppt.smallblackboard;

import android.view.View;

import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;

public interface IWhiteboardViewCallback {
    void instantiateWhiteboardView(WhiteboardView whiteboardView, String id, int width, int height);

    void destroyWhiteboardView(WhiteboardView whiteboardView);

    void onViewTap(View v, float x, float y);

    void onPageChange(int position, String layer);
}
