package com.baijiayun.groupclassui.window.blackboard;

import com.baijiayun.groupclassui.container.ShapePaint;

/** What the room screen asks of the blackboard: scroll it, reach its window, give it the paint. */
public interface BlackboardListener {
    /** Scrolls the board to a fraction (0..1) of its scrollable height. */
    void scrollTo(float ratio);

    BlackImageWindow getBlackImageWindow();

    void setShapePaint(ShapePaint shapePaint);
}
