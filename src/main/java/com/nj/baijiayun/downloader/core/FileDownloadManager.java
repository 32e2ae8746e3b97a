/*
 * Receives the download events Aria relays through FileDownloadManager$$DownloadListenerProxy and
 * keeps the latest state of each task, by the task's key (its URL).
 */
package com.nj.baijiayun.downloader.core;

import com.arialyy.aria.core.task.DownloadTask;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileDownloadManager {
    public enum State { PRE, WAIT, RUNNING, RESUME, STOP, FAIL, COMPLETE }

    private final Map<String, State> states = new ConcurrentHashMap<>();

    /** The task's latest state, or null for a task no event has reported. */
    public State getState(String key) {
        return states.get(key);
    }

    void taskPre(DownloadTask task) {
        states.put(task.getKey(), State.PRE);
    }

    void onWait(DownloadTask task) {
        states.put(task.getKey(), State.WAIT);
    }

    void running(DownloadTask task) {
        states.put(task.getKey(), State.RUNNING);
    }

    void taskResume(DownloadTask task) {
        states.put(task.getKey(), State.RESUME);
    }

    void taskStop(DownloadTask task) {
        states.put(task.getKey(), State.STOP);
    }

    void taskFail(DownloadTask task) {
        states.put(task.getKey(), State.FAIL);
    }

    void taskComplete(DownloadTask task) {
        states.put(task.getKey(), State.COMPLETE);
    }
}
