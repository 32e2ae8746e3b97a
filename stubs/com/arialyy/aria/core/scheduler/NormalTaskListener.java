/*
 * Stand-in for Aria's NormalTaskListener: the callbacks a generated relay overrides to pass a
 * task's events on to the object bound with setListener. Only the callbacks the relay uses.
 */
package com.arialyy.aria.core.scheduler;

public class NormalTaskListener<TASK> {
    public void onWait(TASK task) {
    }

    public void onPre(TASK task) {
    }

    public void onTaskResume(TASK task) {
    }

    public void onTaskRunning(TASK task) {
    }

    public void onTaskStop(TASK task) {
    }

    public void onTaskFail(TASK task, Exception e) {
    }

    public void onTaskComplete(TASK task) {
    }

    public void setListener(Object object) {
    }
}
