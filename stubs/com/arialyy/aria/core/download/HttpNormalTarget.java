/*
 * Stand-in for Aria's HttpNormalTarget: an existing download, addressed by its task id.
 */
package com.arialyy.aria.core.download;

import com.arialyy.aria.core.scheduler.TaskSchedulers;

public class HttpNormalTarget {
    private final long taskId;

    HttpNormalTarget(long taskId) {
        this.taskId = taskId;
    }

    public void stop() {
        TaskSchedulers.stop(taskId);
    }

    public void resume() {
        TaskSchedulers.resume(taskId);
    }
}
