/*
 * Stand-in for the live SDK's roll-call callback. onRollCall gives the seconds to answer and a
 * RollCall to answer with; a time of -1 (with no RollCall) asks an admin to open the roll-call
 * window as it stands. onRollCallTimeOut ends the roll call.
 */
package com.baijiayun.livecore.listener;

public interface OnPhoneRollCallListener {
    void onRollCall(int time, RollCall rollCall);

    void onRollCallTimeOut();

    interface RollCall {
        /** Answers the roll call as present. */
        void call();
    }
}
