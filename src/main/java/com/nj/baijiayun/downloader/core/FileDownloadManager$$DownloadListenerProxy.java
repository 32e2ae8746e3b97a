/*
 * Relays Aria download-task events to a FileDownloadManager, calling one manager method per
 * callback. The manager must be bound through setListener before any event arrives, because every
 * callback dereferences the manager field.
 */
package com.nj.baijiayun.downloader.core;

import com.arialyy.aria.core.scheduler.NormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

public final class FileDownloadManager$$DownloadListenerProxy extends NormalTaskListener<DownloadTask> {
    private FileDownloadManager manager;

    @Override
    public void onTaskRunning(DownloadTask task) {
        manager.running(task);
    }

    @Override
    public void onTaskResume(DownloadTask task) {
        manager.taskResume(task);
    }

    @Override
    public void onWait(DownloadTask task) {
        manager.onWait(task);
    }

    @Override
    public void onTaskFail(DownloadTask task, Exception e) {
        // Only the task is passed on, so the manager never receives the exception object.
        manager.taskFail(task);
    }

    @Override
    public void onTaskStop(DownloadTask task) {
        manager.taskStop(task);
    }

    @Override
    public void onTaskComplete(DownloadTask task) {
        manager.taskComplete(task);
    }

    @Override
    public void onPre(DownloadTask task) {
        manager.taskPre(task);
    }

    @Override
    public void setListener(Object object) {
        // Casts without checking, so passing any other type throws ClassCastException.
        manager = (FileDownloadManager) object;
    }
}
