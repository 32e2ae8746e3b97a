/*
 * Stand-in for the live SDK's countdown callback: each tick with the elapsed and total count, and
 * the end.
 */
package com.baijiayun.livecore.listener;

public interface OnCountDownListener {
    void onTimeOut();

    void onTimeCountDown(int progress, int timerCount);
}
