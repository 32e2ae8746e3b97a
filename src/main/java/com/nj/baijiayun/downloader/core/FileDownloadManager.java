/*
 * Starts downloads through Aria, receives the events Aria relays through
 * FileDownloadManager$$DownloadListenerProxy and keeps the latest state of each task, by the task's
 * key (its URL).
 */
package com.nj.baijiayun.downloader.core;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.task.DownloadTask;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileDownloadManager {
    public enum State { PRE, WAIT, RUNNING, RESUME, STOP, FAIL, COMPLETE }

    private final Map<String, State> states = new ConcurrentHashMap<>();

    /** Registers with Aria, which binds this manager to its relay. */
    public FileDownloadManager() {
        Aria.download(this).register();
    }

    /** Downloads url into filePath; returns Aria's task id. */
    public long download(String url, String filePath) {
        return Aria.download(this).load(url).setFilePath(filePath).create();
    }

    public void stop(long taskId) {
        Aria.download(this).load(taskId).stop();
    }

    public void resume(long taskId) {
        Aria.download(this).load(taskId).resume();
    }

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
